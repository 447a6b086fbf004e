package ir.dorravo.notification.push

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * The alarm of a scheduled message: the message is shown unless it was cancelled meanwhile.
 */
internal class ScheduledNotificationReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val messageId = intent.getStringExtra(NotificationActionService.EXTRA_MESSAGE_ID) ?: return
        val controller = NotificationController_Provider.get()
        controller.scheduledNotificationStore.remove(messageId)?.let(controller::display)
    }
}
