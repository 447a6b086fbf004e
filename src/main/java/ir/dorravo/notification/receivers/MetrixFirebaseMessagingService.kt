package ir.dorravo.notification.receivers

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import ir.dorravo.notification.MetrixNotification
import ir.dorravo.notification.messaging.fcm.FcmTokenRegistrar
import ir.dorravo.notification.messaging.fcm.FcmTokenStore_Provider

internal class MetrixFirebaseMessagingService : FirebaseMessagingService() {
    /**
     * Called when message is received.
     *
     * @param message Object representing the message received from Firebase Cloud Messaging.
     */
    override fun onMessageReceived(message: RemoteMessage) {
        // Every incoming FCM message is forwarded to MetrixNotification; nothing is filtered here.
        MetrixNotification.onMessageReceived(message)
    }

    /**
     * Called when a new FCM token is issued; hands the token over for registration, and to the token store.
     * @param token The token used for sending messages to this application instance.
     */
    override fun onNewToken(token: String) {
        // The new token is handed over for registration before the base class is notified.
        FcmTokenRegistrar.registerToken(token)
        if (MetrixNotification.isInitialized()) FcmTokenStore_Provider.get().onNewToken(token)
        super.onNewToken(token)
    }
}
