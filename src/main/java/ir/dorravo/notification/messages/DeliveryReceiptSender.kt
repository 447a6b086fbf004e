/*
 * Sends a "Delivery" tracking message when a downstream message's raw data asks for a receipt,
 * using its track_id as the reference. Messages that do not ask for one are ignored.
 */
package ir.dorravo.notification.messages

import ir.dorravo.internal.log.Mlog
import ir.dorravo.internal.messaging.SendPriority
import ir.dorravo.notification.messaging.RawDownstreamMessage
import ir.dorravo.notification.messaging.TrackNotification

internal class DeliveryReceiptSender(private val dispatcher: MessageDispatcher) : (RawDownstreamMessage) -> Unit {
    override fun invoke(message: RawDownstreamMessage) {
        val rawMap = message.rawData as Map<*, *>
        // Only a Boolean true qualifies; a string "true" or a missing key skips the receipt.
        if (rawMap["request_delivery"] == true) {
            if (!rawMap.containsKey("track_id")) {
                Mlog.error("Messaging", "Cannot send delivery message because original message is missing track_id",
                    "Message Data" to rawMap
                )
            } else {
                // The cast throws if track_id maps to null or to a non-string value.
                val trackId = rawMap["track_id"] as String
                Mlog.debug("Messaging", "Sending delivery message", "Original Message Id" to trackId)
                // An empty track id only logs a warning and sends nothing.
                if (trackId.isNotEmpty()) {
                    // The receipt is queued at WHENEVER priority rather than sent immediately.
                    dispatcher.messageSender.messageCourier.newMessage(
                        TrackNotification("Delivery", trackId),
                        SendPriority.WHENEVER
                    )
                } else {
                    Mlog.warn("Messaging", "Unable to send delivery message", "Original Message Id" to trackId)
                }
            }
        }
    }
}
