/*
 * Tests FCM token registration, the token refresh on a VPN network, and the notification
 * permission prompt. A new token from the messaging service enqueues unique one-time registration
 * work, which the WorkManager test driver runs. The token is then found in the server's events and
 * its stored state is checked. The prompt helper turns notifications off, starts the app and
 * resumes an activity, then follows the permission activity that activity starts. It feeds a grant
 * or a denial to onRequestPermissionsResult and records what the pending callback hears.
 */
package ir.dorravo.notification

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.provider.Settings
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.lorrevel.Host
import ir.dorravo.SdkHost
import ir.dorravo.internal.task.taskDataOf
import ir.dorravo.notification.di.TaskScheduler_Provider
import ir.dorravo.notification.messaging.fcm.FcmTokenState
import ir.dorravo.notification.messaging.fcm.FcmTokenStore_Provider
import ir.dorravo.notification.prompt.MetrixPermissionsActivity
import ir.dorravo.notification.prompt.PermissionCallbacks
import ir.dorravo.notification.receivers.MetrixFirebaseMessagingService
import ir.dorravo.notification.tasks.FcmTokenRegistrationTask
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class TokenAndPermissionTest {
    private val server = SdkHost.startServer()

    @After
    fun stop() = server.stop()

    /**
     * single throws while the unique work is not yet enqueued, or if more than one entry exists.
     */
    private fun workState(app: Context) =
        WorkManager.getInstance(app).getWorkInfosForUniqueWork("metrix_fcm_token_registration_one_time").get().single()

    @Test
    fun newTokenIsRegisteredByTheTaskWhichSucceedsOnceSynced() {
        val app = SdkHost.startApp()
        Robolectric.setupService(MetrixFirebaseMessagingService::class.java).onNewToken("token-1")
        val driver = WorkManagerTestInitHelper.getTestDriver(app)!!
        // runCatching turns the not-yet-enqueued failure into null, so the await keeps trying
        // until the work exists.
        driver.setAllConstraintsMet(Host.await("the registration task") { runCatching { workState(app) }.getOrNull() }.id)
        val registration = Host.await("the registration") { server.events.map(::JSONObject).firstOrNull { it.optString("event") == "fcmTokenRegistration" } }
        assertEquals("token-1", registration.getString("token"))
        assertEquals(FcmTokenState.SYNCED, FcmTokenStore_Provider.get().fetchTokenState().blockingGet())
        // After syncing, the one-time work is expected back in ENQUEUED, not SUCCEEDED.
        assertEquals(WorkInfo.State.ENQUEUED, workState(app).state)
        // Scheduling the task again once the token is synced lets it finish as SUCCEEDED.
        TaskScheduler_Provider.get().scheduleTask(FcmTokenRegistrationTask.OneTimeOptions(), taskDataOf("cause" to "again"))
        driver.setAllConstraintsMet(workState(app).id)
        assertEquals(WorkInfo.State.SUCCEEDED, workState(app).state)
    }

    @Test
    fun aVpnNetworkRefreshesTheToken() {
        val app = SdkHost.startApp()
        // Refreshes are counted by their failure log lines under this tag, so every refresh
        // attempt adds one line.
        fun refreshes() = ShadowLog.getLogsForTag("Metrix/FcmToken").count { it.msg.startsWith("Refreshing the FCM token failed") }
        // The count after the first refresh is the baseline that the VPN must raise.
        val before = Host.await("the first refresh") { refreshes().takeIf { it > 0 } }
        // Exactly one network callback must be registered.
        val callback = shadowOf(app.getSystemService(ConnectivityManager::class.java)).networkCallbacks.single()
        // The capabilities of a validated VPN that has internet access.
        val vpn = ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_VPN)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        }
        // Network id 1 is used in both calls, so they describe the same network.
        callback.onAvailable(ShadowNetwork.newInstance(1))
        callback.onCapabilitiesChanged(ShadowNetwork.newInstance(1), vpn)
        Host.await("a refresh on the VPN") { refreshes().takeIf { it > before } }
    }

    /** With notifications off, the app starts, an activity resumes and the prompt answers. */
    private fun prompt(result: Int, fallbackToSettings: Boolean = false): Pair<MetrixPermissionsActivity, List<Boolean>> {
        // Notifications are disabled, which is the condition under which the prompt is expected to
        // start on activity resume.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as android.app.NotificationManager)
            .setNotificationsEnabled(false)
        SdkHost.startApp()
        // Set before the permissions activity is built, so it applies to this request.
        MetrixPermissionsActivity.fallbackToSettings = fallbackToSettings
        val heard = mutableListOf<Boolean>()
        // The callback appends its boolean result to heard.
        PermissionCallbacks.pendingCallbacks.add { heard += it }
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The resumed activity's next started intent is the permission request, and it is built
        // into a real permissions activity.
        val request = Robolectric.buildActivity(MetrixPermissionsActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(request).lastRequestedPermission.requestedPermissions.single())
        // The grant or denial code is delivered by hand for the single notification permission.
        request.onRequestPermissionsResult(2, arrayOf(Manifest.permission.POST_NOTIFICATIONS), intArrayOf(result))
        return request to heard
    }

    @Test
    fun grantedOrDeniedPermissionIsHeard() {
        val (_, granted) = prompt(PackageManager.PERMISSION_GRANTED)
        assertEquals(listOf(true), Host.await("the grant") { granted.takeIf { it.isNotEmpty() } })
        // prompt runs a second time in the same test: it starts the app again and adds a fresh
        // callback, so the denial lands in its own list.
        val (_, denied) = prompt(PackageManager.PERMISSION_DENIED)
        assertEquals(listOf(false), Host.await("the denial") { denied.takeIf { it.isNotEmpty() } })
    }

    @Test
    fun permanentDenialOffersTheSettings() {
        // With fallbackToSettings on, a denial shows a dialog offering the settings.
        val (request, _) = prompt(PackageManager.PERMISSION_DENIED, fallbackToSettings = true)
        val dialog = Host.await("the settings dialog") { ShadowAlertDialog.getLatestAlertDialog() }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val settings = Host.await("the settings") { shadowOf(request).nextStartedActivity }
        // The positive button opens the app's notification settings from the permissions activity.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.action)
    }
}
