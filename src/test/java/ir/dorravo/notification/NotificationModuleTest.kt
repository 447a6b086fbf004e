/*
 * Tests how the notification module handles pushed data messages. It checks that they become
 * posted notifications and that delivery, publish and parse failures are reported to the local
 * server. It also covers the switches for notifications and custom sound, the listener callbacks,
 * and the refusal to initialize without the Firebase resource values. The helpers give each
 * message id the title Hello plus the id, and that title is how posted finds the notification. The
 * last test round-trips a NotificationMessage through the module's Moshi adapter and compares the
 * result by equality.
 */
package ir.dorravo.notification

import android.app.NotificationManager
import android.content.Context
import android.content.ContextWrapper
import android.content.res.Resources
import com.lorrevel.Host
import ir.dorravo.SdkHost
import ir.dorravo.di.CoreComponent
import ir.dorravo.internal.MetrixInternals
import ir.dorravo.internal.MetrixMoshi
import ir.dorravo.lifecycle.AppLifecycleNotifier
import ir.dorravo.lifecycle.di.LifecycleComponent
import ir.dorravo.notification.messages.downstream.NotificationMessage
import ir.dorravo.notification.push.MetrixNotificationListener
import ir.dorravo.notification.push.NotificationData
import ir.dorravo.notification.utils.DEFAULT_CHANNEL_ID
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationModuleTest {
    private val server = SdkHost.startServer()
    private val app = SdkHost.startApp()
    private val notifications = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    @After
    fun stop() = server.stop()

    /**
     * The default fields build the title Hello id that posted looks for. Callers that pass their
     * own fields keep that title whenever they later call posted.
     */
    private fun push(id: String, fields: String = """"title":"Hello $id","content":"World"""") = SdkHost.push("""{"message_id":"$id",$fields}""")

    private fun posted(id: String) = SdkHost.posted("Hello $id")

    private fun event(action: String, id: String) = SdkHost.event(server, action, id)

    @Test
    fun pushedMessageBecomesANotificationWithItsDeliveryReceipt() {
        assertTrue(MetrixNotification.isInitialized())
        // request_delivery is set here, so a Delivery event is expected besides Published.
        push("m1", """"title":"Hello m1","content":"World","icon":"star","request_delivery":true,"track_id":"m1"""")
        assertEquals("World", shadowOf(posted("m1")).contentText)
        event("Delivery", "m1")
        event("Published", "m1")
    }

    @Test
    fun withoutTheFirebaseValuesTheModuleStaysUnregistered() {
        // getIdentifier returning 0 means no resource of that name exists, so the Firebase values
        // looked up by name are missing.
        val noValues = object : Resources(app.assets, app.resources.displayMetrics, app.resources.configuration) {
            override fun getIdentifier(name: String, defType: String?, defPackage: String?) = 0
        }
        val bare = object : ContextWrapper(app) {
            override fun getResources() = noValues
            // Returning itself means that anything asking this wrapper for the application context
            // still gets the bare wrapper, not the real app.
            override fun getApplicationContext() = this
        }
        // The module set up by startApp is cleared, and the core and lifecycle components are
        // registered by hand, so the notification initializer sees only the bare context.
        SdkHost.resetModule()
        MetrixInternals.registerComponent("Core", CoreComponent::class.java, CoreComponent(bare))
        MetrixInternals.registerComponent("Lifecycle", LifecycleComponent::class.java, LifecycleComponent(AppLifecycleNotifier(app)))
        // preInitialize must throw NotificationManifestException, and the module must stay
        // uninitialized afterwards.
        assertThrows(NotificationManifestException::class.java) { NotificationInitializer().preInitialize(bare) }
        assertFalse(MetrixNotification.isInitialized())
    }

    @Test
    fun otherCouriersAndUnparsableMessagesAreNotShown() {
        // A message from another courier is not handled, so onMessageReceived returns false.
        assertFalse(MetrixNotification.onMessageReceived(mapOf("courier" to "other", "t1" to "{}")))
        // A non-numeric badge makes the message unparsable.
        push("bad", """"title":"Hello bad","badge":"many"""")
        event("ParseFailed", "bad")
        assertEquals(0, shadowOf(notifications).allNotifications.size)
    }

    @Test
    fun disabledNotificationsAreNotShown() {
        MetrixNotification.disableNotifications()
        assertFalse(MetrixNotification.isNotificationEnable())
        push("off")
        // Even while notifications are disabled, an unparsable message must still be reported as
        // ParseFailed.
        push("fence", """"badge":"many"""")
        event("ParseFailed", "fence")
        assertEquals(0, shadowOf(notifications).allNotifications.size)
        MetrixNotification.enableNotifications()
        // Re-enabling brings back posting for new messages.
        push("on")
        posted("on")
    }

    @Test
    fun customSoundIsPlayedOnlyWhenEnabledAndDownloaded() {
        // The loud case expects the sound fetched from this local server address to end up as a
        // content URI. The lost path below gets no sound at all, so a sound that cannot be fetched
        // leaves the notification silent.
        val sound = """"sound_url":"http://localhost:8092/apps/xameen/users/u/messages/IN_APP""""
        MetrixNotification.disableCustomSound()
        push("quiet", """"title":"Hello quiet",$sound""")
        @Suppress("DEPRECATION") assertNull(posted("quiet").sound)
        MetrixNotification.enableCustomSound()
        assertTrue(MetrixNotification.isCustomSoundEnable())
        push("loud", """"title":"Hello loud",$sound""")
        @Suppress("DEPRECATION") assertEquals("content", posted("loud").sound.scheme)
        push("lost", """"title":"Hello lost","sound_url":"http://localhost:8092/sounds/lost"""")
        @Suppress("DEPRECATION") assertNull(posted("lost").sound)
    }

    @Test
    fun listenerChannelAndInitializationCallbacksAreHeard() {
        val heard = mutableListOf<String>()
        MetrixNotification.setNotificationListener(object : MetrixNotificationListener {
            override fun onNotification(notificationData: NotificationData) { heard += "${notificationData.title}" }
            override fun onCustomContentNotification(data: Map<String, Any>) { heard += "custom ${data["level"]}" }
        })
        MetrixNotification.setInitializationCompleteListener { heard += "initialized" }
        push("l", """"title":"Hello l","custom_content":{"level":"7"}""")
        // Three entries are expected: the initialization callback, the title from onNotification,
        // and the custom_content value; their order is checked next.
        Host.await("the listener") { heard.takeIf { it.size == 3 } }
        assertEquals(listOf("initialized", "Hello l", "custom 7"), heard)

        // Deleting the channel first proves that createNotificationDefaultChannel creates it
        // again.
        notifications.deleteNotificationChannel(DEFAULT_CHANNEL_ID)
        MetrixNotification.createNotificationDefaultChannel()
        assertNotNull(notifications.getNotificationChannel(DEFAULT_CHANNEL_ID))
    }

    @Test
    fun notificationMessageReadsItsFieldsAndWritesThemBack() {
        // scheduled_time becomes a Date with that value in milliseconds, as the 1000L check shows.
        val json = """{"message_id":"m","title":"T","badge":2,"wake_screen":true,"scheduled_time":1000,""" +
            """"action":{"action_type":"url","url":"https://e.x"},"buttons":[{"text":"Go","action":{"action_type":"app"}}]}"""
        val adapter = MetrixMoshi().adapter(NotificationMessage::class.java)
        val message = adapter.fromJson(json)!!
        assertEquals(2, message.badge)
        assertEquals(1000L, message.scheduledDate!!.time)
        assertEquals("Go", message.buttons.single().text)
        // Equality after a write and a re-read means the adapter loses no field.
        assertEquals(message, adapter.fromJson(adapter.toJson(message)))
    }
}
