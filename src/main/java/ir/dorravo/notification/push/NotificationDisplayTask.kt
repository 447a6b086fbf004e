/*
 * The last step once a notification is built: posts it under the given id, adds the message badge
 * to the stored badge total and puts that total on the launcher shortcut, marks the message
 * displayed, wakes the screen if asked, starts interaction tracking and reports PUBLISHED.
 */
package ir.dorravo.notification.push

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import ir.dorravo.internal.log.Mlog
import ir.dorravo.notification.messages.downstream.NotificationMessage
import ir.dorravo.notification.utils.applyShortcutBadge
import ir.dorravo.utils.common.now

internal class NotificationDisplayTask(
    private val message: NotificationMessage,
    private val handler: NotificationController,
    private val id: Int
) : (Notification) -> Unit {

    override fun invoke(notification: Notification) {
        // We are set and ready for presentation.
        Mlog.info(
            "Notification",
            "Notification successfully created, showing notification to user",
            "Notification Message Id" to message.id
        )
        val notificationManager = handler.context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify(id, notification)
        val storage = handler.storage
        // A null badge counts as 1, so a stored total of 3 becomes 4, while a badge of 5 would
        // make it 8.
        storage.badgeCount.set(storage.badgeCount.get() + (message.badge ?: 1))
        applyShortcutBadge(handler.context, handler.storage.badgeCount.get())

        // keep record of notification presentation
        handler.displayStates[message.id] = 2

        // wake up screen
        if (message.wakeUpScreen) handler.screenWaker.wakeScreen()

        // Initiation of interaction logger
        handler.interactionReporter.interactionStatsStore[message.id] = InteractionStats(message.id, now())

        handler.statusReporter.setStatus(message.id, NotificationFailureReason.PUBLISHED)
    }
}
