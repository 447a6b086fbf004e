/*
 * A JUnit test run under Robolectric that replays, step by step, the calls a game script makes
 * into the plug-ins and prints a transcript. Each line says whether it is a call with its returned
 * value, an event on the Android side, or a message the game receives. The helpers Host,
 * PaymentHost, BillingHost and SdkHost prepare the surroundings for each scene and wait on its
 * results. Method ordering is fixed by name, so the tests always run as cardPayment, inAppBilling,
 * inAppMessages, pushNotifications, scheduledNotificationAndToken, selfHostUpdater. Background
 * WorkManager jobs are released explicitly through the WorkManager test driver.
 */
import android.app.Activity
import android.app.AlarmManager
import android.app.DownloadManager
import android.app.PendingIntent
import android.content.Intent
import android.content.pm.PackageInstaller
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.lorrevel.Host
import com.lorrevel.pec.Payment
import com.lorrevel.pec.PaymentHost
import com.lorrevel.unityplugins.iab.BillingHost
import com.lorrevel.unityplugins.iab.IAB
import com.lorrevel.unityplugins.iab.IABActivity
import com.lorrevel.unityplugins.selfhostupdater.PackageBroadcastReceiver
import com.lorrevel.unityplugins.selfhostupdater.Updater
import ir.dorravo.SdkHost
import ir.dorravo.notification.MetrixNotification
import ir.dorravo.notification.receivers.MetrixFirebaseMessagingService
import ir.dorravo.notification.tasks.GetInAppMessagesTask
import ir.dorravo.notification.tasks.InstallationCheckTask
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runners.MethodSorters
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * Unity's part: the calls a game script makes into the plug-ins, each printed with what comes back.
 * Robolectric is the Android host; where Android itself would answer (the package installer), the host's part is marked.
 */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class UnityExample {
    /**
     * The Robolectric application shared by the system services and WorkManager lookups below.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * setup() drives the activity through create, start and resume. It is the context handed to
     * each plug-in, and JUnit builds a fresh instance, and so a fresh activity, for every test.
     */
    private val unityActivity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * Runs the block and prints its label, adding " -> value" unless the result is Unit, then
     * returns the result so a step can keep it. For example, IAB.instance() prints its label with
     * the instance.
     */
    private fun <T> call(what: String, block: () -> T): T = block().also { println("Unity: $what" + if (it == Unit) "" else " -> $it") }

    private fun host(what: String) = println("Android: $what")

    /**
     * Prints what Host.unityMessage reports for the named callback, after the step that should
     * have caused it.
     */
    private fun unityReceives(method: String) = println("Unity receives $method ${Host.unityMessage(method)}")

    @Test
    fun cardPayment() {
        // The gateway is started before the payment call and stopped at the end of the test.
        val gateway = PaymentHost.startGateway()
        host("the payment gateway stand-in runs on this machine; it answers unpaid")
        val payment = call("Payment.instance()") { Payment.instance() }
        call("setContext(activity)") { payment.setContext(unityActivity) }
        call("CallParsianPaymentGateway(coins, order-token, 2027-01-01, 7)") { payment.CallParsianPaymentGateway("coins", "order-token", "2027-01-01", 7) }
        // The payment screens are started from the same activity after the call, then the card
        // payment's result is returned to them.
        val screens = PaymentHost.startScreens(unityActivity)
        host("PaymentActivity started the payment screen; the gateway opened a session; the user enters a card and pays")
        PaymentHost.payWithCard()
        screens.returnResult()
        unityReceives("OnPurchaseFinished")
        gateway.stop()
    }

    @Test
    fun inAppBilling() {
        // The store is installed before init, so the billing setup finds a service to bind.
        val store = BillingHost.installStore(app)
        host("the store app is installed; its billing service answers unpaid")
        val iab = call("IAB.instance()") { IAB.instance() }
        call("setContext(activity)") { iab.setContext(unityActivity) }
        call("init(<the game's store key>, coins, inapp, true)") { iab.init("GAME_STORE_PUBLIC_KEY", "coins", "inapp", "true") }
        unityReceives("OnInit")
        call("queryInventoryAsync()") { iab.queryInventoryAsync() }
        unityReceives("OnQueryInventoryFinished")
        call("launchClass(coins, inapp, payload-1)") { iab.launchClass("coins", "inapp", "payload-1") }
        // launchClass starts IABActivity from the game's activity. The recorded intent is taken
        // from the shadow and used to build and run that activity.
        val iabActivity = Robolectric.buildActivity(IABActivity::class.java, shadowOf(unityActivity).nextStartedActivity).setup().get()
        host("IABActivity started the store's purchase screen; the buy comes back unpaid")
        BillingHost.answerBuy(iabActivity, store)
        unityReceives("OnPurchaseFinished")
        // Consumes the item bought in the step before.
        call("consumeAsync(coins)") { iab.consumeAsync("coins") }
        unityReceives("OnConsumeFinished")
    }

    @Test
    fun inAppMessages() {
        val server = SdkHost.startServer()
        val message = """{"id":"spring-sale","campaignId":"spring","url":"https://example.com/sale","alignment":"CENTER"}"""
        // The message is held for "xameen" before the app starts, so the fetch can return it.
        server.holdInAppMessage("xameen", message)
        host("the SDK's gateway (stand-in) holds an in-app message for the app: $message")
        SdkHost.startApp()
        // The fetch is found as WorkManager work tagged with the task's class name. Its
        // constraints are then marked met, so it runs.
        val fetch = Host.await("the fetch") { WorkManager.getInstance(app).getWorkInfosByTag(GetInAppMessagesTask::class.java.name).get().firstOrNull() }
        WorkManagerTestInitHelper.getTestDriver(app)!!.setAllConstraintsMet(fetch.id)
        host("the app started and fetched its in-app messages; an activity is resumed")
        // A fresh activity is resumed after the fetch, so the message has an activity to appear
        // over.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Lists a view and all its descendants depth-first, for example a decor view, its content
        // frame, and a WebView inside it.
        fun views(view: View): List<View> = listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())
        // The message page is the first WebView found in the activity's view tree.
        val page = Host.await("the in-app message") { views(activity.window.decorView).filterIsInstance<WebView>().firstOrNull() }
        host("in-app message shown over the activity: ${shadowOf(page).lastLoadedUrl}")
        host("the SDK's server received ${SdkHost.event(server, "shown", "spring-sale")}")
        server.stop()
    }

    @Test
    fun pushNotifications() {
        val server = SdkHost.startServer()
        host("the notification SDK's servers (stand-in) run on this machine")
        SdkHost.startApp()
        host("the app started; notification module initialized: ${MetrixNotification.isInitialized()}")
        // The message has a url action on the notification and one button whose action downloads
        // an app. That button is the single action read below.
        val message = """{"message_id":"welcome-1","title":"Welcome","content":"Your reward is waiting","request_delivery":true,""" +
            """"track_id":"welcome-1","action":{"action_type":"url","url":"https://example.com/reward"},""" +
            """"buttons":[{"text":"Get the app","action":{"action_type":"download_app","url":"http://localhost:8092/game.apk","package_name":"com.other.game"}}]}"""
        host("FCM delivers a message to MetrixFirebaseMessagingService: $message")
        SdkHost.push(message)
        val posted = SdkHost.posted("Welcome")
        host("notification shown: title=${shadowOf(posted).contentTitle}, text=${shadowOf(posted).contentText}")

        // Sends the notification's content intent, then prints the activity it started.
        SdkHost.tap(posted.contentIntent)
        host("the user taps it; started ${shadowOf(app).nextStartedActivity}")
        // single() fails unless the notification has exactly one action button.
        SdkHost.tap(posted.actions.single().actionIntent)
        val downloads = shadowOf(app.getSystemService(DownloadManager::class.java))
        // The newest download's id is taken as one less than the request count, so with one
        // request the id is 0.
        val download = downloads.requestCount - 1L
        host("the user taps 'Get the app'; download $download started; the download completes")
        // The status is set before the completion broadcast, so the receiver reads a finished
        // download.
        shadowOf(downloads.getRequest(download)).status = DownloadManager.STATUS_SUCCESSFUL
        app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, download))
        val check = Host.await("the install check") { WorkManager.getInstance(app).getWorkInfosByTag(InstallationCheckTask::class.java.name).get().firstOrNull() }
        // The install check waits on an initial delay, so the delay is marked met to let it run.
        WorkManagerTestInitHelper.getTestDriver(app)!!.setInitialDelayMet(check.id)
        host("the install check ran")
        // The value returned here is not printed; every event the server received is printed just
        // after.
        SdkHost.event(server, "AppNotInstall", "welcome-1")
        server.events.forEach { host("the SDK's server received $it") }
        server.stop()
    }

    @Test
    fun scheduledNotificationAndToken() {
        val server = SdkHost.startServer()
        SdkHost.startApp()
        // A schedule one minute ahead makes the SDK set an alarm instead of posting at once.
        val inAMinute = System.currentTimeMillis() + 60_000
        SdkHost.push("""{"message_id":"later-1","title":"Daily gift","content":"Come back for it","scheduled_time":$inAMinute}""")
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        val alarm = Host.await("the alarm") { alarms.nextScheduledAlarm }
        host("a message scheduled for $inAMinute: nothing shown (${SdkHost.notifications().allNotifications.size} notifications), an alarm set for ${alarm.triggerAtTime}")
        // Sends the alarm's PendingIntent as if the alarm had fired, which posts the notification.
        alarm.operation!!.send()
        val posted = SdkHost.posted("Daily gift")
        host("the alarm fires; notification shown: ${shadowOf(posted).contentTitle}")

        // A new push token goes to the service created by Robolectric, and that enqueues the
        // registration as unique work under the name below.
        Robolectric.setupService(MetrixFirebaseMessagingService::class.java).onNewToken("fcm-token-1")
        val task = Host.await("the registration task") {
            WorkManager.getInstance(app).getWorkInfosForUniqueWork("metrix_fcm_token_registration_one_time").get().firstOrNull()
        }
        WorkManagerTestInitHelper.getTestDriver(app)!!.setAllConstraintsMet(task.id)
        host("FCM issues a new token; the registration task ran")
        // Waits until the server records an event that names the token registration.
        val registration = Host.await("the registration") { server.events.firstOrNull { it.contains("fcmTokenRegistration") } }
        host("the SDK's server received $registration")
        server.stop()
    }

    @Test
    fun selfHostUpdater() {
        // A 1 KB file of zero bytes is used as the update package, and its path is passed to
        // requestInstall.
        val apk = File(app.filesDir, "update.apk").apply { writeBytes(ByteArray(1024)) }.path
        val updater = call("Updater.instance()") { Updater.instance() }
        call("setContext(activity)") { updater.setContext(unityActivity) }
        call("getSdkVersion()") { updater.getSdkVersion() }
        call("canRequestInstall()") { updater.canRequestInstall() }
        // This should start a settings activity, which is printed from the shadow on the next
        // line.
        call("openManageUnknownSources()") { updater.openManageUnknownSources() }
        host("started ${shadowOf(unityActivity).nextStartedActivity}")

        // With the package installer preferred, the install goes through installer sessions, and
        // their count is printed.
        call("requestInstall(update.apk, preferPackageInstaller = true)") { updater.requestInstall(apk, true) }
        host("package installer sessions: ${app.packageManager.packageInstaller.allSessions.size}; it reports success")
        val status = Intent(app, PackageBroadcastReceiver::class.java).setAction("EPISELFHOSTUPDATER_INSTALL_STATUS_UPDATE")
        // FLAG_NO_CREATE returns only the PendingIntent the updater already registered for this
        // receiver and action. Sending it with EXTRA_STATUS reports success to the receiver as the
        // installer would.
        PendingIntent.getBroadcast(app, 0, status, PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_MUTABLE)
            .send(app, 0, Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS))
        // Idling the main looper delivers the broadcast before the status is read.
        shadowOf(Looper.getMainLooper()).idle()
        call("getLastUpdateStatus()") { updater.getLastUpdateStatus() }

        // Without the package installer, the updater starts an install activity instead, and it is
        // printed.
        call("requestInstall(update.apk, preferPackageInstaller = false)") { updater.requestInstall(apk, false) }
        host("started ${shadowOf(unityActivity).nextStartedActivity}")
        call("getLastUpdateStatus()") { updater.getLastUpdateStatus() }

        // A path with no file behind it, so the last status and message show how the updater
        // answers a missing package.
        call("requestInstall(missing.apk, preferPackageInstaller = true)") { updater.requestInstall("/missing.apk", true) }
        call("getLastUpdateStatus()") { updater.getLastUpdateStatus() }
        call("getLastUpdateMessage()") { updater.getLastUpdateMessage() }
    }
}
