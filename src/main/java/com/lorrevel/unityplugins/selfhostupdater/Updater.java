/*
 * Installs an APK from a file path by one of three routes: an ACTION_VIEW intent on a file URI, an
 * ACTION_INSTALL_PACKAGE intent on a FileProvider URI, or a PackageInstaller session.
 * requestInstall picks the route by SDK level and caller preference, and falls back to the other
 * modern route when the first one returns false. One shared instance holds the context and the
 * last status code and message. The install methods and PackageBroadcastReceiver write that
 * status, and callers poll it.
 */
package com.lorrevel.unityplugins.selfhostupdater;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Updater {
    private Context context;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    /**
     * Assigned by every constructor call, so the most recently built Updater is the one that
     * instance() and the receiver see.
     */
    private static Updater instance = null;
    private String TAG = "EPISELFHOSTUPDATER";  // TAG for displaying in logs
    private int lastUpdateStatus = -1;  // PackageInstaller status or one of this class's own codes
    private String lastUpdateMessage = "";
    private int ret;

    public Updater() {
        // setContext() must be called before any install request.
        instance = this;
    }

    /**
     * Creates the shared object lazily on first use; a fresh one has no context until setContext
     * is called.
     */
    public static Updater instance() {
        if (instance == null) {
            instance = new Updater();
        }
        return instance;
    }

    public void setContext(Context context) {
        // Store context
        this.context = context;
    }

    /**
     * Read by PackageBroadcastReceiver to start the installer's confirmation activity.
     */
    public Context getContext() {
        return context;
    }

    /**
     * Written by the install methods with their own codes and by PackageBroadcastReceiver with
     * PackageInstaller results; each call overwrites the earlier pair.
     */
    public void setLastUpdateStatus(int lastUpdateStatus, String lastUpdateMessage) {
        this.lastUpdateStatus = lastUpdateStatus;
        this.lastUpdateMessage = lastUpdateMessage;
    }

    public int getLastUpdateStatus() {
        return lastUpdateStatus;
    }

    public String getLastUpdateMessage() {
        return lastUpdateMessage;
    }

    public int getSdkVersion() {
        return android.os.Build.VERSION.SDK_INT;
    }

    public boolean canRequestInstall() {
        // From Android 8.0 (API 26) the user must allow this app to install unknown apps; earlier
        // versions have no per-app check, so true is returned.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            boolean result = context.getPackageManager().canRequestPackageInstalls();
            Log.i(TAG, "canRequestInstall result = " + Boolean.toString(result));
            return result;
        }
        else return true;
    }

    public boolean packageManagerInstallSupported() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
    }

    public void openManageUnknownSources() {
        // Opens the system settings screen for this app's install-unknown-apps permission, where a
        // false result from canRequestInstall can be changed.
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                Uri.parse("package:" + context.getApplicationContext().getPackageName()));
        context.startActivity(intent);
    }

    /**
     * On success the status is left untouched; only a thrown exception records code 100 with the
     * exception message appended.
     */
    public boolean requestInstallLegacy(String apkFileName) {
        // Method one: Open existing apk file using default Android installer
        try {
            Intent openFileIntent = new Intent(Intent.ACTION_VIEW);
            openFileIntent.setDataAndType(
                Uri.fromFile(new File(apkFileName)),
                "application/vnd.android.package-archive"
            );
            openFileIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(openFileIntent);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "requestInstallLegacy Exception: " + e.toString());
            setLastUpdateStatus(100, "legacy_update_exception_" + e.getMessage());
            return false;
        }
    }

    public boolean requestInstallViaFileProvider(String apkFileName) {
        // Method two: Use Android FileProvider
        try {
            // FileProvider content URIs are used only from Android 7.0 (API 24); earlier devices
            // get code 0 and false, so the caller can fall back.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
                Log.i(TAG, "requestInstallViaFileProvider not supported on this device. (Android 6.x and below)");
                setLastUpdateStatus(0, "file_provider_update_not_supported");
                return false;
            }
            Log.i(TAG, "Getting uri for " + apkFileName);
            // The authority is the package name plus .fileprovider, which must match a provider
            // declared in the manifest, or getUriForFile throws.
            Uri downloadedApk = FileProvider.getUriForFile(
                    context,
                    context.getPackageName() + ".fileprovider",
                    new File(apkFileName)
            );
            Log.i(TAG, "Got uri for " + apkFileName + ": " + downloadedApk.toString());
            Intent installApkIntent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
            // setFlags replaces all existing flags, so the installer gets only read access to the
            // content URI.
            installApkIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            installApkIntent.setDataAndType(downloadedApk, "application/vnd.android.package-archive");
            Log.i(TAG, "Starting install intent...");
            context.startActivity(installApkIntent);
            // -2 tells a polling caller that the installer screen was started, as distinct from
            // the -1 used at reset and on failure.
            setLastUpdateStatus(-2, "");
            return true;
        }
        catch (Exception e) {
            Log.e(TAG, "requestInstallViaFileProvider Exception: " + e.toString());
            setLastUpdateStatus(-1, "file_provider_update_exception_" + e.getMessage());
            return false;
        }
    }

    /**
     * Returns true once the session is committed; the install outcome arrives later as a broadcast
     * to PackageBroadcastReceiver, which overwrites the status.
     */
    public boolean requestInstallPackageInstaller(String apkFileName) {
        // Method three: Use Android PackageInstaller (only available on Android 5+)
        PackageInstaller.Session session = null;
        FileInputStream fileInputStream = null;
        OutputStream out = null;
        try {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                Log.i(TAG, "requestInstallPackageInstaller not supported on this device. (Android 4.x and below)");
                setLastUpdateStatus(-1, "package_installer_update_not_supported");
                return false;
            }
            Log.i(TAG, "Initializing PackageInstaller session...");
            PackageManager packageManager = context.getPackageManager();
            PackageInstaller packageInstaller = packageManager.getPackageInstaller();
            PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(
                    PackageInstaller.SessionParams.MODE_FULL_INSTALL
            );
            int sessionId = packageInstaller.createSession(params);
            session = packageInstaller.openSession(sessionId);
            Log.i(TAG, "Loading apk file...");
            fileInputStream = new FileInputStream(apkFileName);
            long totalSize = fileInputStream.getChannel().size();
            Log.i(TAG, "apk file size = " + Long.toString(totalSize));
            Log.i(TAG, "Sending apk to package installer...");
            // A length of -1 marks the size as unknown, so the session accepts whatever is
            // streamed into the entry named here.
            out = session.openWrite("package", 0, -1);
            // Copies in 524288-byte chunks. For example, a 1572864-byte APK takes three reads,
            // logging progress 0.333..., 0.666... and 1.0.
            int BUFFER_SIZE = 1024*512;
            byte[] buffer = new byte[BUFFER_SIZE];
            long progress = 0;
            int numRead = 0;
            // An empty file ends the loop at once, so the division by a zero totalSize is never
            // reached.
            while ((numRead = fileInputStream.read(buffer)) != -1) {
                out.write(buffer, 0, numRead);
                progress += numRead;
                Log.i(TAG,
                        "progress = " + Double.toString((double) progress / (double) totalSize) + " (" + Long.toString(progress) + "/" + Long.toString(totalSize) + ")"
                );
            }
            Log.i(TAG, "File transfer finished.");
            out.close();
            fileInputStream.close();
            Log.i(TAG, "Preparing statusReceiver...");
            Intent intentFinish = new Intent(context, PackageBroadcastReceiver.class);
            intentFinish.setAction("EPISELFHOSTUPDATER_INSTALL_STATUS_UPDATE");
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across installs.
            // It is mutable so that the installer can fill in the status extras.
            PendingIntent pIntentFinish = PendingIntent.getBroadcast(
                    context,
                    0,
                    intentFinish,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
            );
            IntentSender statusReceiver = pIntentFinish.getIntentSender();
            Log.i(TAG, "Commiting package installer session...");
            // Commit hands the staged APK to the system and returns at once; the result is sent
            // later through statusReceiver as an intent carrying EXTRA_STATUS.
            session.commit(statusReceiver);
            return true;
        }
        catch (Exception e) {
            Log.e(TAG, "requestInstallPackageInstaller Exception: " + e.toString());
            setLastUpdateStatus(-1, "package_installer_update_exception_" + e.getMessage());
            // On any failure the streams are closed quietly, and the session, if it was opened, is
            // abandoned so its staged data is discarded.
            try {
                if (out != null) out.close();
                if (fileInputStream != null) fileInputStream.close();
            } catch (IOException ignored) {
            }
            if (session != null) session.abandon();
            return false;
        }
    }

    /**
     * Example: with preferPackageInstaller true, a session failure sets -1 and its message. If the
     * FileProvider attempt then also fails, its message replaces that one, and the code becomes
     * 110 (or 120 for the opposite order) while keeping that last message.
     */
    public void requestInstall(String apkFileName, boolean preferPackageInstaller) throws IOException {
        // first, reset status
        try {
            // Resets the status so that one left by an earlier request is not mistaken for the
            // result of this one.
            lastUpdateStatus = -1;
            lastUpdateMessage = "";
            Log.i(TAG, "Received install request of " + apkFileName);
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                Log.i(TAG, "PackageInstaller not supported on this device. Will use legacy method.");
                if (!requestInstallLegacy(apkFileName)) Log.i(TAG, "Install failed.");
                return;
            }
            if (preferPackageInstaller) {
                if (!requestInstallPackageInstaller(apkFileName)) {
                    if (!requestInstallViaFileProvider(apkFileName)) {
                        setLastUpdateStatus(110, getLastUpdateMessage());
                        Log.i(TAG, "PackageInstaller failed, then FileProvider also failed.");
                        return;
                    }
                }
            } else {
                if (!requestInstallViaFileProvider(apkFileName)) {
                    if (!requestInstallPackageInstaller(apkFileName)) {
                        setLastUpdateStatus(120, getLastUpdateMessage());
                        Log.i(TAG, "FileProvider failed, then PackageInstaller also failed.");
                        return;
                    }
                }
            }
        }
        catch (Exception e) {
            // Exceptions are only logged here, so callers learn of failure through the status
            // rather than a thrown IOException.
            Log.e(TAG, "Exception: " + e.toString());
        }
    }
}
