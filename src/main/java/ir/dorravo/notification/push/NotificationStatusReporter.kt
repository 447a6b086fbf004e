/*
 * Sends notification status events through the message courier and remembers the latest status per
 * message, so a status equal to the last one for that message is not sent again.
 * NotificationErrorHandler only logs failures, and its provider keeps a single instance.
 */
package ir.dorravo.notification.push

import ir.dorravo.internal.log.Mlog
import ir.dorravo.internal.messaging.SendPriority
import ir.dorravo.notification.messages.downstream.NotificationMessage
import ir.dorravo.notification.messaging.MessageCourierHolder
import ir.dorravo.notification.messaging.TrackNotification
import ir.dorravo.utils.common.di.Provider
import java.util.concurrent.ConcurrentHashMap

/** Reports to the SDK's server what became of each pushed message; a status is reported once. */
internal class NotificationStatusReporter(private val messageSender: MessageCourierHolder, val errorHandler: NotificationErrorHandler) {
    private val statuses = ConcurrentHashMap<String, NotificationFailureReason>()

    /**
     * Sends unconditionally; only setStatus checks for repeats.
     */
    fun report(messageId: String, reason: NotificationFailureReason) =
        messageSender.messageCourier.newMessage(TrackNotification(reason.event, messageId), SendPriority.WHENEVER)

    fun setStatus(messageId: String, reason: NotificationFailureReason) {
        // put returns the previous status. FAILED then FAILED sends one event, while FAILED,
        // PUBLISHED, FAILED sends three.
        if (statuses.put(messageId, reason) != reason) report(messageId, reason)
    }
}

internal class NotificationErrorHandler {
    fun handle(message: NotificationMessage, type: NotificationErrorType) =
        Mlog.error("Notification", "Showing a notification failed", "Message Id" to message.id, "Error" to type)
}

internal object NotificationErrorHandler_Provider : Provider<NotificationErrorHandler> {
    private var instance: NotificationErrorHandler? = null

    override fun get() = instance ?: NotificationErrorHandler().also { instance = it }
}
