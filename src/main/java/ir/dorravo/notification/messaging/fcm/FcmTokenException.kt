package ir.dorravo.notification.messaging.fcm

/**
 * Represents an Exception that occurs getting FCM token from firebase.
 */
internal class FcmTokenException(message: String, cause: Exception? = null) : Exception(message, cause) {
    /**
     * The no-argument form is for when FCM returns a null token.
     */
    constructor() : this("null token received from FCM", null)
}
