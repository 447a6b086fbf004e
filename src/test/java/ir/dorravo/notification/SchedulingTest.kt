/*
 * Tests messages that are not shown at once. Some carry a scheduled time: they get an alarm and
 * are posted when it fires. Others are kept until the app opens or is updated. Cancel pushes,
 * rescheduling after boot, and config pushes read by the token task options are covered too.
 * Scheduled messages are looked up in the storage map by their wrapper id. The SDK's delays run on
 * RxJava's computation scheduler, which is swapped for a TestScheduler so the test moves time by
 * hand, and the hook is reset after each test.
 */
package ir.dorravo.notification

import android.app.Activity
import android.app.AlarmManager
import android.content.Intent
import androidx.work.BackoffPolicy
import com.lorrevel.Host
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import ir.dorravo.SdkHost
import ir.dorravo.notification.messages.downstream.NotificationMessage
import ir.dorravo.notification.push.NotificationStorage_Provider
import ir.dorravo.notification.tasks.FcmTokenRegistrationTask
import ir.dorravo.notification.utils.wrapperIdOfMessage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Date
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SchedulingTest {
    private val server = SdkHost.startServer()
    /** The clock of the SDK's delays: a kept "open" message comes due 15 s after the opening. */
    private val clock = TestScheduler().also { clock -> RxJavaPlugins.setComputationSchedulerHandler { clock } }
    /**
     * The app starts after the scheduler hook is installed, because field initializers run in
     * order, so any delay it sets up uses the test clock.
     */
    private val app = SdkHost.startApp()
    private val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
    /**
     * One hour after the test starts: 60 × 60 × 1000 = 3,600,000 ms.
     */
    private val inAnHour = System.currentTimeMillis() + 3_600_000

    @After
    fun stop() {
        server.stop()
        // Without the reset, later tests would keep the frozen test clock as their computation
        // scheduler.
        RxJavaPlugins.reset()
    }

    /**
     * Scheduled messages, keyed by wrapperIdOfMessage of the message id.
     */
    private fun scheduled() = NotificationStorage_Provider.get().messages

    private fun keptUpdate() = NotificationStorage_Provider.get().findUpdateEvent().blockingGet()

    private fun openApp() = Robolectric.buildActivity(Activity::class.java).setup()

    @Test
    fun scheduledMessageWaitsForItsAlarm() {
        SdkHost.push("""{"message_id":"s","title":"Later","scheduled_time":$inAnHour}""")
        // nextScheduledAlarm removes the alarm from the shadow's list, unlike
        // peekNextScheduledAlarm in the cancel test.
        val alarm = Host.await("the alarm") { alarms.nextScheduledAlarm }
        assertEquals(inAnHour, alarm.triggerAtTime)
        assertEquals(0, SdkHost.notifications().allNotifications.size)
        // Sending the alarm's PendingIntent fires it by hand.
        alarm.operation!!.send()
        SdkHost.posted("Later")
        // Once posted, the message is gone from storage.
        assertNull(scheduled()[wrapperIdOfMessage("s")])
    }

    @Test
    fun messagesThatComeDueWhileDisabledAreNotShown() {
        SdkHost.push("""{"message_id":"s","title":"Later","scheduled_time":$inAnHour}""")
        // Together with the scheduled message above, this gives one message waiting for an alarm
        // and one waiting for an app open, and both come due while notifications are off.
        SdkHost.push("""{"message_id":"o","title":"Opened","delay_until":"open"}""")
        val alarm = Host.await("the alarm") { alarms.nextScheduledAlarm }
        Host.await("the kept message") { NotificationStorage_Provider.get().findDelayedEvent().blockingGet() }
        MetrixNotification.disableNotifications()
        alarm.operation!!.send()
        openApp()
        // The clock is moved while notifications are still disabled, so the open delay runs out in
        // that state.
        clock.advanceTimeBy(15, TimeUnit.SECONDS)
        MetrixNotification.enableNotifications()
        SdkHost.push("""{"message_id":"n","title":"Now"}""")
        SdkHost.posted("Now")
        SdkHost.event(server, "Published", "n")
        // Only the message pushed after re-enabling is posted; neither kept message is shown late.
        assertEquals(listOf("Now"), SdkHost.notifications().allNotifications.map { shadowOf(it).contentTitle })
        assertEquals(listOf("n"), server.events.map(::JSONObject).filter { it.optString("action") == "Published" }.map { it.optString("trackId") })
    }

    @Test
    fun updateMessageWaitsForTheUpdate() {
        SdkHost.push("""{"message_id":"u","title":"Updated","delay_until":"update"}""")
        Host.await("the kept message") { keptUpdate() }
        openApp()
        // Opening the app alone does not release a message that waits for an update.
        assertNotNull(keptUpdate())
        // An update time later than now makes the app look updated; the restart and the next open
        // then release the message.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).lastUpdateTime = System.currentTimeMillis() + 1
        SdkHost.startApp()
        openApp()
        SdkHost.posted("Updated")
        assertNull(keptUpdate())
    }

    @Test
    fun cancelMessageDropsTheScheduledOne() {
        SdkHost.push("""{"message_id":"c","title":"Later","scheduled_time":$inAnHour}""")
        Host.await("the alarm") { alarms.peekNextScheduledAlarm() }
        // type 2 with the message id is the cancel push.
        SdkHost.push("""{"id":"c"}""", type = 2)
        Host.await("the cancel") { true.takeIf { scheduled()[wrapperIdOfMessage("c")] == null } }
        // The cancel must remove the alarm from AlarmManager too, not just the storage entry.
        assertNull(alarms.peekNextScheduledAlarm())
    }

    @Test
    fun bootReschedulesFutureMessagesAndDropsPastOnes() {
        // Entries are written straight into storage before the boot broadcast, so the broadcast
        // has both a future and a past message to sort out.
        scheduled()[wrapperIdOfMessage("future")] = NotificationMessage("future", title = "F", scheduledDate = Date(inAnHour))
        // Date(1000) is one second after the epoch, so it is long past.
        scheduled()[wrapperIdOfMessage("past")] = NotificationMessage("past", title = "P", scheduledDate = Date(1000))
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        Host.await("the past message dropped") { true.takeIf { scheduled()[wrapperIdOfMessage("past")] == null } }
        // Only the future message gets an alarm, at its original time.
        assertEquals(inAnHour, Host.await("the alarm") { alarms.nextScheduledAlarm }.triggerAtTime)
        assertEquals(listOf("future"), scheduled().values.map { it.id })
    }

    @Test
    fun configUpdateIsWrittenAndReadByTheTaskOptions() {
        // 30 s is the default backoff before any config push.
        assertEquals(30_000L, FcmTokenRegistrationTask.OneTimeOptions().backoffDelay().toMillis())
        // type 3 carries config; the numeric delay is sent as a string.
        SdkHost.push("""{"update":{"registration_backoff_delay":"5000","registration_backoff_policy":"LINEAR"},"remove":[]}""", type = 3)
        Host.await("the config") { FcmTokenRegistrationTask.OneTimeOptions().backoffDelay().toMillis().takeIf { it == 5000L } }
        assertEquals(BackoffPolicy.LINEAR, FcmTokenRegistrationTask.PeriodicOptions().backoffPolicy())
        // Removing the key brings back the 30 s default.
        SdkHost.push("""{"remove":["registration_backoff_delay"]}""", type = 3)
        Host.await("the removal") { FcmTokenRegistrationTask.OneTimeOptions().backoffDelay().toMillis().takeIf { it == 30_000L } }
    }
}
