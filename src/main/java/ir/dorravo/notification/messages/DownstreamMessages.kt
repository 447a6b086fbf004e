package ir.dorravo.notification.messages

import ir.dorravo.notification.messages.downstream.CancelNotificationMessageAdapterFactory
import ir.dorravo.notification.messages.downstream.DownstreamAdapterEntry
import ir.dorravo.notification.messages.downstream.InAppMessageAdapterFactory
import ir.dorravo.notification.messages.downstream.NotificationMessageAdapterFactory
import ir.dorravo.notification.messages.downstream.UpdateConfigMessageAdapterFactory
import ir.dorravo.notification.utils.rx.keepDoing

/** The downstream message types, by the type code their parcel entries carry. */
internal object DownstreamMessages {
    val NOTIFICATION = DownstreamAdapterEntry(1, NotificationMessageAdapterFactory)
    val CANCEL = DownstreamAdapterEntry(2, CancelNotificationMessageAdapterFactory)
    val UPDATE_CONFIG = DownstreamAdapterEntry(3, UpdateConfigMessageAdapterFactory)
    val IN_APP = DownstreamAdapterEntry(4, InAppMessageAdapterFactory)
}

/** Starts the handlers on the PostOffice: each type to its handler, a message that fails to parse reported. */
internal fun MessageDispatcher.listen() {
    val parseFailure = ParseFailureHandler(this)
    postOffice.listen(DownstreamMessages.NOTIFICATION, NotificationMessageHandler(this), parseFailure)
    postOffice.listen(DownstreamMessages.CANCEL, CancelNotificationHandler(this), parseFailure)
    postOffice.listen(DownstreamMessages.UPDATE_CONFIG, ConfigUpdateHandler(this), parseFailure)
    postOffice.listen(DownstreamMessages.IN_APP, InAppMessageHandler(this), parseFailure)
    postOffice.relay.keepDoing("Messaging", DeliveryReceiptSender(this))
}
