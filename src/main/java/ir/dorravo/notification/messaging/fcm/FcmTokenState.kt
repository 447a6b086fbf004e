package ir.dorravo.notification.messaging.fcm

/** Where the FCM token stands: none yet, a new one, being sent to the servers, sent. */
enum class FcmTokenState {
    NO_TOKEN, GENERATED, SYNCING, SYNCED
}
