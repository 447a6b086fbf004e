package ir.dorravo.notification.messaging.fcm

import ir.dorravo.internal.MetrixMoshi
import ir.dorravo.notification.messaging.MessageParcel
import ir.dorravo.notification.messaging.PostOffice

internal class FcmMessaging(
    val postOffice: PostOffice,
    val moshi: MetrixMoshi
) {
    /**
     * Adapters are created on first use, not when FcmMessaging is built.
     */
    val messageAdapter by lazy { moshi.adapter(MessageParcel::class.java) }
    val anyAdapter by lazy { moshi.adapter(Any::class.java) }

}
