/*
 * Exercises each kind of notification action end to end under Robolectric. A JSON message goes in
 * through SdkHost.push, the posted notification's intent is tapped, and the test then checks the
 * activity it starts, the dialog it shows, or the events the local server received. JUnit builds a
 * new instance per test, so every test gets its own server and app, and the server is stopped
 * after each one. The download tests go through a shadow DownloadManager, then a completion
 * broadcast, then the WorkManager test driver, so the install check runs only once the test marks
 * its delay as met.
 */
package ir.dorravo.notification

import android.app.AlertDialog
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.app.DownloadManager
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.lorrevel.Host
import ir.dorravo.SdkHost
import ir.dorravo.notification.push.NotificationAppInstaller_Provider
import ir.dorravo.notification.tasks.InstallationCheckTask
import ir.dorravo.notification.ui.WebViewActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.json.JSONObject
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class ActionsTest {
    /**
     * The events the tests assert on with SdkHost.event are looked up in this server.
     */
    private val server = SdkHost.startServer()
    private val app = SdkHost.startApp()

    @After
    fun stop() = server.stop()

    /** Pushes a notification whose tap runs the action, taps it, and gives the activity that the action started. */
    private fun tapAction(id: String, action: String): Intent? {
        // The message id is also the title, and that title is how SdkHost.posted finds the
        // notification on the next line.
        SdkHost.push("""{"message_id":"$id","title":"$id","action":$action}""")
        SdkHost.tap(SdkHost.posted(id).contentIntent)
        // nextStartedActivity pops the next recorded intent, so a call sees only activities
        // started since the last read, and it gives null when the action started none.
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun urlActionOpensTheUrlAndTheClickIsReported() {
        val started = tapAction("u", """{"action_type":"url","url":"https://example.com/offer"}""")
        // started!! fails the test at once if the tap opened no activity.
        assertEquals(Intent.ACTION_VIEW, started!!.action)
        assertEquals("https://example.com/offer", started.dataString)
        // A Clicked event under the track id u must reach the server.
        SdkHost.event(server, "Clicked", "u")
    }

    @Test
    fun webViewActionShowsThePageAndReportsIt() {
        val started = tapAction("w", """{"action_type":"webview","url":"https://example.com/news"}""")
        assertEquals(WebViewActivity::class.java.name, started!!.component!!.className)
        // The WebViewOpened event is checked only after the activity has gone through setup with
        // the intent the tap produced.
        org.robolectric.Robolectric.buildActivity(WebViewActivity::class.java, started).setup()
        SdkHost.event(server, "WebViewOpened", "w")
    }

    @Test
    fun userActivityActionOpensTheNamedActivity() {
        val started = tapAction("a", """{"action_type":"user_activity","action_data":"com.lorrevel.Shop","activity_extra":"gems"}""")
        assertEquals("com.lorrevel.Shop", started!!.component!!.className)
        assertEquals("gems", started.getStringExtra("metrix_activity_extra"))
    }

    @Test
    fun dialogActionShowsButtonsThatRunTheirActions() {
        val started = tapAction("d", """{"action_type":"dialog","title":"Sale","content":"Half price",""" +
            """"buttons":[{"text":"See","action":{"action_type":"url","url":"https://example.com/sale"}}]}""")
        // The dialog action starts an activity instead of showing the dialog itself. That intent
        // is wrapped in an immutable PendingIntent and tapped, and the returned popup is the
        // object whose started activities are read below, since the button's URL opens from it and
        // not from app.
        val popup = SdkHost.tap(android.app.PendingIntent.getActivity(app, 0, started!!, android.app.PendingIntent.FLAG_IMMUTABLE))
        val dialog = Host.await("the dialog") { ShadowAlertDialog.getLatestAlertDialog() }
        assertEquals("Sale", shadowOf(dialog).title)
        // Clicking the positive button runs the nested url action of the first and only button.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals("https://example.com/sale", Host.await("the button's action") { shadowOf(popup).nextStartedActivity }.dataString)
        // SdkHost.event returns the matching event JSON, and its data object carries the text of
        // the clicked button.
        assertEquals("See", SdkHost.event(server, "DialogButtonClicked", "d").getJSONObject("data").getString("button"))
    }

    @Test
    fun dismissButtonTakesTheNotificationAway() {
        SdkHost.push("""{"message_id":"x","title":"x","buttons":[{"text":"Close","action":{"action_type":"dismiss"}}]}""")
        SdkHost.tap(SdkHost.posted("x").actions.single().actionIntent)
        // No posted notifications left means the dismiss button removed the one pushed above.
        assertEquals(0, SdkHost.notifications().allNotifications.size)
    }

    @Test
    fun unknownActionTypeFallsBackToOpeningTheApp() {
        // With an action type nobody knows, the tap must open the app's launcher activity, so one
        // is registered with a MAIN and LAUNCHER filter.
        val launcher = ComponentName(app, "com.unity3d.player.UnityPlayerActivity")
        shadowOf(app.packageManager).addActivityIfNotPresent(launcher)
        shadowOf(app.packageManager).addIntentFilterForActivity(launcher, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        assertEquals(launcher, tapAction("f", """{"action_type":"hologram"}""")!!.component)
    }

    @Test
    fun messageWithAnActionThatCantBeReadIsAParseFailure() {
        // A download_app action with no package_name. It is reused as a button action and inside a
        // dialog button, which shows that one unreadable nested action fails the whole message.
        val noPackage = """{"action_type":"download_app","url":"http://localhost:8092/game.apk"}"""
        // user_activity without action_data.
        SdkHost.push("""{"message_id":"pa","title":"pa","action":{"action_type":"user_activity"}}""")
        SdkHost.push("""{"message_id":"pb","title":"pb","buttons":[{"text":"Get","action":$noPackage}]}""")
        SdkHost.push("""{"message_id":"pd","title":"pd","action":{"action_type":"dialog","buttons":[{"text":"Get","action":$noPackage}]}}""")
        // Each of the three messages must produce its own ParseFailed event, and none of them is
        // posted.
        listOf("pa", "pb", "pd").forEach { SdkHost.event(server, "ParseFailed", it) }
        assertEquals(0, SdkHost.notifications().allNotifications.size)
    }

    /**
     * Install-check work is tagged with the task's class name, so this lists every scheduled
     * check, whatever its state.
     */
    private fun installChecks() = WorkManager.getInstance(app).getWorkInfosByTag(InstallationCheckTask::class.java.name).get()

    /** Taps a download-app action and completes the download with that status. */
    private fun download(id: String, status: Int) {
        tapAction(id, """{"action_type":"download_app","url":"http://localhost:8092/game.apk","package_name":"com.other.game"}""")
        val downloads = shadowOf(app.getSystemService(DownloadManager::class.java))
        // The last enqueued request is read with requestCount - 1 as its id; after the first
        // download in a test that is id 0.
        val download = downloads.requestCount - 1L
        // The status is set before the broadcast, so whatever handles the broadcast reads the
        // final status.
        shadowOf(downloads.getRequest(download)).status = status
        app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, download))
    }

    /** Downloads an app, and runs the install check that the download scheduled. */
    private fun downloadAndCheck(id: String, installed: Boolean) {
        download(id, DownloadManager.STATUS_SUCCESSFUL)
        // Installing the package named in the action before the check runs is what turns the
        // expected result into AppInstall instead of AppNotInstall.
        if (installed) shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.other.game"
            lastUpdateTime = 2000
            applicationInfo = ApplicationInfo().apply { packageName = "com.other.game" }
        })
        SdkHost.event(server, "Downloaded", id)
        // A successful download must start an activity for the APK MIME type.
        assertEquals("application/vnd.android.package-archive", shadowOf(app).nextStartedActivity.type)
        // The check is scheduled with an initial delay, and marking that delay met through the
        // test driver lets it run now.
        Host.await("the install check") { installChecks().firstOrNull() }
            .let { WorkManagerTestInitHelper.getTestDriver(app)!!.setInitialDelayMet(it.id) }
        SdkHost.event(server, if (installed) "AppInstall" else "AppNotInstall", id)
    }

    @Test
    fun installCheckReportsAnInstalledApp() = downloadAndCheck("i", installed = true)

    @Test
    fun failedDownloadIsForgottenAndAnAppNotInstalledIsReported() {
        download("f", DownloadManager.STATUS_FAILED)
        // takeIf keeps the awaited value null until the pending installs are empty, so the wait
        // lasts until the failed download has been dropped.
        Host.await("the failed download forgotten") { true.takeIf { NotificationAppInstaller_Provider.get().pendingInstalls.isEmpty() } }
        assertEquals(emptyList<Any>(), installChecks())
        assertNull(shadowOf(app).nextStartedActivity)
        // A good download runs afterwards, so that any stray event for f would have reached the
        // server before the check below.
        downloadAndCheck("n", installed = false)
        // Only the actions of events tracked as f are kept; neither Downloaded nor AppNotInstall
        // may be among them.
        val reported = server.events.map(::JSONObject).filter { it.optString("trackId") == "f" }.map { it.optString("action") }
        assertEquals(emptyList<Any>(), reported.filter { it == "Downloaded" || it == "AppNotInstall" })
    }
}
