package ir.dorravo.notification.push

import ir.dorravo.internal.MetrixStorage
import ir.dorravo.internal.messaging.SendPriority
import ir.dorravo.notification.messaging.MessageCourierHolder
import ir.dorravo.notification.messaging.TrackNotification
import ir.dorravo.utils.common.now
import java.util.concurrent.ConcurrentHashMap

/**
 * Keeps each shown notification's interaction times, and reports clicks and downloads to the SDK's server.
 */
internal class NotificationInteractionReporter(
    val messageSender: MessageCourierHolder,
    @Suppress("UNUSED_PARAMETER") notificationSettings: NotificationSettings,
    @Suppress("UNUSED_PARAMETER") metrixStorage: MetrixStorage,
    private val storage: NotificationStorage,
) {
    val interactionStatsStore = ConcurrentHashMap<String, InteractionStats>()

    fun getInteractionStats(messageId: String) = interactionStatsStore[messageId]

    /** A click on a notification or one of its buttons; a shown notification no longer counts on the badge. */
    fun onClicked(messageId: String, action: String?) {
        interactionStatsStore[messageId]?.clickedAt = now()
        storage.badgeCount.set((storage.badgeCount.get() - 1).coerceAtLeast(0))
        report("Clicked", messageId, action?.let { mapOf("action" to it) })
    }

    fun onDownloaded(messageId: String) {
        interactionStatsStore[messageId]?.downloadedAt = now()
        report("Downloaded", messageId, null)
    }

    private fun report(event: String, messageId: String, data: Map<String, String>?) =
        messageSender.messageCourier.newMessage(TrackNotification(event, messageId, data), SendPriority.WHENEVER)
}
