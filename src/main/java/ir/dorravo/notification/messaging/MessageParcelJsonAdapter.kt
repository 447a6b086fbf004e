package ir.dorravo.notification.messaging

import ir.dorravo.notification.utils.MapJsonAdapter
import ir.dorravo.notification.utils.string

/**
 * An FCM message's data as a parcel: each "t<type code>" entry holds a downstream message of that type.
 */
internal class MessageParcelJsonAdapter : MapJsonAdapter<MessageParcel>() {
    override fun fromMap(map: Map<String, Any?>): MessageParcel {
        val parcelId = map.string("message_id") ?: map.string("google.message_id") ?: throw ParcelParseException("The parcel has no id")
        val messages = ArrayList<RawDownstreamMessage>()
        for ((key, value) in map) {
            val type = TYPE_KEY.matchEntire(key)?.groupValues?.get(1)?.toInt() ?: continue
            val data = value as? Map<*, *> ?: throw ParcelParseException("Message $key is not an object")
            messages.add(RawDownstreamMessage(data["message_id"] as? String ?: parcelId, type, data))
        }
        return MessageParcel(parcelId, messages)
    }

    override fun toMap(value: MessageParcel) = value.messages.associate { "t${it.type}" to it.rawData }

    private companion object {
        val TYPE_KEY = Regex("t(\\d+)")
    }
}
