/*
 * Reports PARSE_FAILED to the status reporter for the map's message_id; the cast throws unless
 * message_id is a non-null string.
 */
package ir.dorravo.notification.messages

import ir.dorravo.notification.push.NotificationFailureReason

internal class SendParseFailureHandler(private val dispatcher: MessageDispatcher) : (Map<String, Any?>) -> Unit {
    override fun invoke(message: Map<String, Any?>) {
        dispatcher.notificationStatusReporter.report(message["message_id"] as String, NotificationFailureReason.PARSE_FAILED)

    }
}
