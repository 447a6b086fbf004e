/*
 * Error callback: any throwable other than NotificationBuildException, null included, is reported
 * as an UNKNOWN error and the message is marked FAILED, while build exceptions are passed over
 * here.
 */
package ir.dorravo.notification.push

import ir.dorravo.notification.messages.downstream.NotificationMessage

class NotificationFailureHandler(
    private val handler: NotificationController,
    private val message: NotificationMessage
) : (Throwable?) -> Unit {
    override fun invoke(exception: Throwable?) {
        if (exception !is NotificationBuildException) {
            handler.errorHandler.handle(message, NotificationErrorType.UNKNOWN)
            handler.statusReporter.setStatus(message.id, NotificationFailureReason.FAILED)
        }
    }
}
