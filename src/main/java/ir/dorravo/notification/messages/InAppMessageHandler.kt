/*
 * Passes each in-app message unchanged to the dispatcher's in-app controller, which does all the
 * handling.
 */
package ir.dorravo.notification.messages

import ir.dorravo.notification.messages.downstream.InAppMessage

internal class InAppMessageHandler(private val dispatcher: MessageDispatcher) : (InAppMessage) -> Unit {
    override fun invoke(message: InAppMessage) {
        dispatcher.inAppMessageController.handleMessage(message)
    }
}
