package ir.dorravo.notification.messaging.fcm

/** Takes an FCM message's data; false when the message isn't the SDK's. */
internal interface FcmHandler {
    fun onMessageReceived(messageMap: Map<String, Any?>?): Boolean
}
