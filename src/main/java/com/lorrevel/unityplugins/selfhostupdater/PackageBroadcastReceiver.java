/*
 * Handles the status broadcast that PackageInstaller sends after Updater commits an install
 * session. It reads the status code and message from the extras and logs the outcome. When the
 * user must approve, it launches the system confirmation screen. It then stores the status in the
 * Updater singleton for callers to poll.
 */
package com.lorrevel.unityplugins.selfhostupdater;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Bundle;
import android.util.Log;

public class PackageBroadcastReceiver extends BroadcastReceiver {
    private String TAG = "EPISELFHOSTRECEIVER";  // TAG for displaying in logs
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Log.i(TAG, "Received action: " + intent.getAction());
            // Only intents with the action that requestInstallPackageInstaller puts on its
            // PendingIntent are handled; any other action is just logged.
            if ("EPISELFHOSTUPDATER_INSTALL_STATUS_UPDATE".equals(intent.getAction())) {
                Bundle extras = intent.getExtras();
                int status = extras.getInt(PackageInstaller.EXTRA_STATUS);
                String message = extras.getString(PackageInstaller.EXTRA_STATUS_MESSAGE);
                switch (status) {
                    case PackageInstaller.STATUS_SUCCESS:
                        Log.i(TAG, "Install successful.");
                        break;
                    case PackageInstaller.STATUS_FAILURE_ABORTED:
                    case PackageInstaller.STATUS_FAILURE_BLOCKED:
                    case PackageInstaller.STATUS_FAILURE_CONFLICT:
                    case PackageInstaller.STATUS_FAILURE_INCOMPATIBLE:
                    case PackageInstaller.STATUS_FAILURE_INVALID:
                    case PackageInstaller.STATUS_FAILURE_STORAGE:
                    case PackageInstaller.STATUS_FAILURE:
                        Log.i(TAG, "Install failed! " + Integer.toString(status) + ", " + message);
                        break;
                    case PackageInstaller.STATUS_PENDING_USER_ACTION:
                        Log.i(TAG, "Starting confirm activity...");
                        // The installer supplies its own confirmation intent, which is started
                        // through the context stored by Updater.setContext; if that context was
                        // never set, this throws and is caught below.
                        Intent confirmIntent = (Intent) extras.get(Intent.EXTRA_INTENT);
                        Updater.instance().getContext().startActivity(confirmIntent);
                        break;
                    default:
                        Log.i(TAG, "Unrecognized status received from installer: " + status);
                }
                // Runs for every status, including pending user action; if anything above throws,
                // this is skipped and the previous status stays.
                Updater.instance().setLastUpdateStatus(status, message);
            }
        }
        catch (Exception e) {
            Log.e(
                TAG, "Exception: " + e.getMessage() + " " + e.getStackTrace()
            );
        }
    }
}
