/*
 * Hands each notification message directly to the notification controller's show method, with no
 * filtering or changes.
 */
package ir.dorravo.notification.messages

import ir.dorravo.notification.messages.downstream.NotificationMessage

internal class NotificationMessageHandler(private val dispatcher: MessageDispatcher) : (NotificationMessage) -> Unit {
    override fun invoke(message: NotificationMessage) {
        dispatcher.notificationCtrl.show(message)
    }
}
