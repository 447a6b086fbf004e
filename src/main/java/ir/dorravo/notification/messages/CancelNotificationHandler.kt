/*
 * Cancels a scheduled notification. It rebuilds the broadcast PendingIntent for
 * ScheduledNotificationReceiver, cancels the alarm that matches it, and removes the message id
 * from the scheduled-notification store.
 */
package ir.dorravo.notification.messages

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import ir.dorravo.internal.log.Mlog
import ir.dorravo.notification.messages.downstream.CancelNotificationMessage
import ir.dorravo.notification.push.ScheduledNotificationReceiver
import ir.dorravo.notification.utils.notificationFlag

internal class CancelNotificationHandler(private val dispatcher: MessageDispatcher) : (CancelNotificationMessage) -> Unit {
    override fun invoke(message: CancelNotificationMessage) {
        val controller = dispatcher.notificationCtrl
        val systemAlarmService =
            controller.context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager

        val intent = Intent(controller.context, ScheduledNotificationReceiver::class.java)
        // The alarm is cancelled only if the request code, here the id's hashCode, and the intent
        // both match the ones used when it was scheduled; extras do not count toward the match.
        val pendingIntent = PendingIntent.getBroadcast(
            controller.context, message.id.hashCode(), intent, notificationFlag()
        )

        // If AlarmManager is unavailable, the cancel is skipped, but the store entry is still
        // removed.
        systemAlarmService?.cancel(pendingIntent)
        controller.scheduledNotificationStore.remove(message.id)
        Mlog.debug("Notification", "Scheduled notification canceled", "Wrapper Id" to message.id)
    }
}
