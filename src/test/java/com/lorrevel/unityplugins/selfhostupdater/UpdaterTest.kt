/*
 * Tests the self-hosted updater's two install paths and its unknown-sources helpers under
 * Robolectric. requestInstall with true commits a PackageInstaller session whose status reaches
 * PackageBroadcastReceiver through a broadcast, which the test replays through the same
 * PendingIntent. With false it starts the system installer with a FileProvider content URI. Each
 * outcome is read back from lastUpdateStatus and lastUpdateMessage on an Updater built around a
 * bare activity.
 */
package com.lorrevel.unityplugins.selfhostupdater

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import android.content.pm.PackageInstaller
import android.os.Looper
import android.provider.Settings
import androidx.core.content.FileProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class UpdaterTest {
    private val app = RuntimeEnvironment.getApplication()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val updater = Updater().apply { setContext(activity) }
    private val installer = app.packageManager.packageInstaller

    init {
        // FileProvider keeps the roots of the first test's sandbox in a static cache
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }
    }

    /**
     * Writes 4096 bytes to update.apk under the files directory, which the provider exposes as the
     * files segment of the content URI checked below.
     */
    private fun apk() = File(app.filesDir, "update.apk").apply { writeBytes(ByteArray(4096) { it.toByte() }) }.path

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** What the installer does with the committed session's status receiver. */
    private fun installerReports(status: Int, extras: Intent = Intent()) {
        // Action and component must match the updater's own PendingIntent; with FLAG_NO_CREATE
        // getBroadcast returns null when none exists, so the send fails unless the commit created
        // it.
        val receiver = Intent(app, PackageBroadcastReceiver::class.java).setAction("EPISELFHOSTUPDATER_INSTALL_STATUS_UPDATE")
        // FLAG_MUTABLE lets send merge the status extras into the intent.
        PendingIntent.getBroadcast(app, 0, receiver, PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_MUTABLE)
            .send(app, 0, extras.putExtra(PackageInstaller.EXTRA_STATUS, status))
        // Idling the main looper delivers the broadcast before the asserts run.
        idle()
    }

    @Test
    fun packageInstallerSessionIsCommittedAndItsStatusRecorded() {
        updater.requestInstall(apk(), true)
        // The commit leaves exactly one session with the installer.
        assertEquals(1, installer.allSessions.size)

        installerReports(PackageInstaller.STATUS_SUCCESS)
        assertEquals(PackageInstaller.STATUS_SUCCESS, updater.lastUpdateStatus)

        installerReports(PackageInstaller.STATUS_FAILURE_CONFLICT, Intent().putExtra(PackageInstaller.EXTRA_STATUS_MESSAGE, "conflict"))
        assertEquals(PackageInstaller.STATUS_FAILURE_CONFLICT, updater.lastUpdateStatus)
        assertEquals("conflict", updater.lastUpdateMessage)

        val confirm = Intent("android.content.pm.action.CONFIRM_INSTALL")
        // On pending user action the updater starts the intent carried in EXTRA_INTENT from its
        // activity.
        installerReports(PackageInstaller.STATUS_PENDING_USER_ACTION, Intent().putExtra(Intent.EXTRA_INTENT, confirm))
        assertEquals(PackageInstaller.STATUS_PENDING_USER_ACTION, updater.lastUpdateStatus)
        assertEquals(confirm.action, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun fileProviderStartsTheInstallerWithAContentUri() {
        updater.requestInstall(apk(), false)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, started.action)
        assertEquals("content://com.lorrevel.xameen.fileprovider/files/update.apk", started.data.toString())
        // The FileProvider path records -2 once it has started the installer.
        assertEquals(-2, updater.lastUpdateStatus)
    }

    @Test
    fun missingApkFailsBothMethodsWithTheSecondMessage() {
        val missing = File(app.dataDir, "missing.apk").path
        // Each path reports its own status code and message prefix when the file is missing.
        updater.requestInstall(missing, true)
        assertEquals(110, updater.lastUpdateStatus)
        assertTrue(updater.lastUpdateMessage.startsWith("file_provider_update_exception_"))

        updater.requestInstall(missing, false)
        assertEquals(120, updater.lastUpdateStatus)
        assertTrue(updater.lastUpdateMessage.startsWith("package_installer_update_exception_"))
    }

    @Test
    fun unknownSourcesPermissionIsReadAndItsSettingsOpened() {
        // Robolectric answers false until the shadow package manager is told otherwise.
        assertFalse(updater.canRequestInstall())
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        assertTrue(updater.canRequestInstall())

        updater.openManageUnknownSources()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, started.action)
        // The settings screen targets this app through a package: URI.
        assertEquals("package:com.lorrevel.xameen", started.data.toString())
    }
}
