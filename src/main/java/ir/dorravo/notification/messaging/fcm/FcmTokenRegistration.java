package ir.dorravo.notification.messaging.fcm;

import ir.dorravo.internal.messaging.message.SystemEvent;

/** Tells the SDK's server this install's FCM token, and why it is sent. */
class FcmTokenRegistration extends SystemEvent {
    static final String EVENT = "fcmTokenRegistration";

    final String token;
    final String cause;

    FcmTokenRegistration(String token, String cause) {
        super(EVENT);
        this.token = token;
        this.cause = cause;
    }
}
