/*
 * Decodes an FCM data map into a MessageParcel using lazily built Moshi adapters, then pushes each
 * contained message into the shared PostOffice relay. Any exception along the way is logged as a
 * ParcelParseException and is not rethrown.
 */
package ir.dorravo.notification.messaging.fcm

import ir.dorravo.internal.MetrixMoshi
import ir.dorravo.internal.log.Mlog
import ir.dorravo.notification.messaging.ParcelParseException
import ir.dorravo.notification.messaging.MessageParcel
import ir.dorravo.notification.messaging.PostOffice

internal class FcmMessaging(
    val postOffice: PostOffice,
    val moshi: MetrixMoshi
) {
    val messageAdapter by lazy { moshi.adapter(MessageParcel::class.java) }
    val anyAdapter by lazy { moshi.adapter(Any::class.java) }

    /** Reads the FCM data, whose messages come as JSON strings, as a parcel and posts each of its messages. */
    fun onMessage(data: Map<String, Any?>) {
        try {
            // A value "{\"id\":1}" becomes a parsed map, while "abc", non-string values and null
            // are kept as they are.
            val parsed = data.mapValues { (_, value) -> (value as? String)?.takeIf { it.startsWith("{") }?.let(anyAdapter::fromJson) ?: value }
            messageAdapter.fromJsonValue(parsed)?.messages?.forEach(postOffice.relay::accept)
        } catch (e: Exception) {
            Mlog.error("Messaging", ParcelParseException("Error parsing downstream parcel: $e"))
        }
    }

}
