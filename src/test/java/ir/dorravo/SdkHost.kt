package ir.dorravo

import android.app.Activity
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import com.google.firebase.messaging.RemoteMessage
import com.lorrevel.Host
import ir.dorravo.notification.receivers.MetrixFirebaseMessagingService
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import ir.dorravo.internal.MetrixInternals
import ir.dorravo.internal.init.MetrixInitializer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import com.unity3d.player.UnityPlayer
import ir.dorravo.notification.inapp.InAppLifecycle
import ir.dorravo.notification.prompt.PermissionCallbacks
import sdkserver.NotificationServer
import java.io.File

/** Android's part for the notification SDK: its start with the app, and the stand-in of its servers. */
object SdkHost {
    /** Android initializes WorkManager and creates the manifest's providers before the app runs. */
    fun startApp(): Application {
        resetModule()
        val app = RuntimeEnvironment.getApplication()
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        Robolectric.setupContentProvider(MetrixInitializer::class.java, "com.lorrevel.xameen.metrixinitializer")
        return app
    }

    /** A test's app is a new process for Android: the module's singletons from an earlier test are dropped. */
    fun resetModule() {
        File("target/classes/ir/dorravo").walk().filter { it.name.endsWith("_Provider.class") }.forEach { file ->
            val name = file.path.substringAfter("target/classes/").removeSuffix(".class").replace('/', '.')
            Class.forName(name).declaredFields.firstOrNull { it.name == "instance" }?.apply { isAccessible = true }?.set(null, null)
        }
        (MetrixInternals::class.java.getDeclaredField("components").apply { isAccessible = true }.get(MetrixInternals) as MutableMap<*, *>).clear()
        InAppLifecycle.activityCallbacks.clear()
        InAppLifecycle.pendingMessages.clear()
        PermissionCallbacks.pendingCallbacks.clear()
        UnityPlayer.messages.clear()
    }

    /** FCM hands the SDK's service a message whose data holds one downstream message of the type. */
    fun push(message: String, type: Int = 1) = Robolectric.setupService(MetrixFirebaseMessagingService::class.java).onMessageReceived(
        RemoteMessage.Builder("app@fcm").setMessageId("fcm-${message.hashCode()}")
            .setData(mapOf("courier" to "metrix", "t$type" to message)).build()
    )

    fun notifications() = shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    fun posted(title: String): Notification = Host.await("notification $title") {
        notifications().allNotifications.firstOrNull { shadowOf(it).contentTitle == title }
    }

    /** The user taps: Android starts the activity that the pending intent holds. */
    @Suppress("UNCHECKED_CAST")
    fun tap(pendingIntent: PendingIntent): Activity = shadowOf(pendingIntent).savedIntent.let {
        Robolectric.buildActivity(Class.forName(it.component!!.className) as Class<Activity>, it).setup().get()
    }

    /** The event with that action about that message, once the server stand-in received it. */
    fun event(server: NotificationServer, action: String, messageId: String): JSONObject = Host.await("$action of $messageId") {
        server.events.map(::JSONObject).firstOrNull { it.optString("action") == action && it.optString("trackId", it.optString("campaignId")) == messageId }
    }

    /** At the address that the manifest's ir.dorravo.SERVER_URL gives. */
    fun startServer() = NotificationServer(8092).apply { start() }
}
