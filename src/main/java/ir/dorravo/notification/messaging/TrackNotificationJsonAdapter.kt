/*
 * Moshi adapter that converts a JSON object to a TrackNotification and back. One pass over the
 * object fills a local for each known key and discards any key it does not know. The object is
 * then created from name, messageId and data, and event, id, signature, time and type are assigned
 * on the new instance. A bit mask notes whether "data" appeared, and that picks between a direct
 * constructor call and a reflective call to the defaults constructor stored in constructorRef.
 */
package ir.dorravo.notification.messaging

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import ir.dorravo.utils.common.Time
import java.lang.reflect.Constructor

class TrackNotificationJsonAdapter(moshi: Moshi) : JsonAdapter<TrackNotification>() {
    /**
     * selectName returns the index of the matched key in this list, which the when branches in
     * fromJson depend on. For example, "trackId" is 1 and "signature" is 5.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("action", "trackId", "data", "event", "id", "signature", "time", "type")
    /**
     * One adapter covers all non-null String properties, and each caller rejects a null result
     * through unexpectedNull.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "name")
    /**
     * Decodes data as a String-to-String map, and a JSON null is accepted and stored as null.
     */
    private val nullableMapOfStringStringAdapter: JsonAdapter<Map<String, String>?> =
        moshi.adapter(Types.newParameterizedType(MutableMap::class.java, String::class.java, String::class.java),
            emptySet(), "data")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "signature")

    private val timeAdapter: JsonAdapter<Time> = moshi.adapter(Time::class.java,
        emptySet(), "time")

    /**
     * Holds the synthetic defaults constructor once it has been found by the first decode without
     * "data". Concurrent first lookups each store the same constructor.
     */
    @Volatile
    private var constructorRef: Constructor<TrackNotification>? = null

    override fun fromJson(reader: JsonReader): TrackNotification {
        reader.beginObject()
        var name: String? = null
        var messageId: String? = null
        var data: Map<String, String>? = null
        var event: String? = null
        var id: String? = null
        var signature: String? = null
        var signatureSet = false
        var time: Time? = null
        var type: String? = null
        // Each bit of the mask maps to a constructor parameter, and bit value 4 is data. Starting
        // at -1 leaves every bit set, so the defaults constructor falls back to declared defaults.
        var mask: Int = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 ->
                    name = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("name", "action", reader)
                1 ->
                    messageId = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("messageId", "trackId", reader)
                2 ->
                    data = nullableMapOfStringStringAdapter.fromJson(reader)
                    .also {
                        // Clearing bit value 4 turns -1 into -5, which marks data as given even if
                        // the JSON held null.
                        mask = -5
                    }
                3 ->
                    event = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("event", "event", reader)
                4 ->
                    id = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("id", "id", reader)
                // The flag separates "signature": null, which overwrites the property, from a
                // missing key, which leaves it untouched.
                5 -> {
                    signature = nullableStringAdapter.fromJson(reader)
                    signatureSet = true
                }
                6 ->
                    time = timeAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("time", "time", reader)
                7 ->
                    type = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("type", "type", reader)

                -1 -> {
                    // For an unmatched key (index -1), skipping both the name and the value moves
                    // the reader to the next entry.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // When "data" was read no parameter needs a default, so the normal constructor is called
        // directly. An absent "action" or "trackId" raises missingProperty here.
        if (mask == -5) {
            return TrackNotification(
                name = name ?: throw Util.missingProperty("name", "action", reader),
                messageId = messageId ?: throw Util.missingProperty("messageId", "trackId", reader),
                data = data
            ).apply {
                // Each property is only overwritten when its key was present, and otherwise keeps
                // the value it had after construction.
                this.event = event ?: this.event
                this.id = id ?: this.id
                if (signatureSet) {
                    this.signature = signature
                }
                this.time = time ?: this.time
                this.type = type ?: this.type
            }
        }
        // "data" was absent: let the defaults constructor fill it in
        val localConstructor = constructorRef ?: TrackNotification::class.java.getDeclaredConstructor(String::class.java,
            String::class.java, Map::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
        ).also { this.constructorRef = it }
        // The argument order is name, messageId, data, mask, and null in the marker position.
        // Example: when the object lacks "data" the mask is -1, so data takes its declared default
        // of null.
        return localConstructor.newInstance(
            name ?: throw Util.missingProperty("name", "action", reader),
            messageId ?: throw Util.missingProperty("messageId", "trackId", reader),
            data,
            mask,
            null
        ).apply {
            this.event = event ?: this.event
            this.id = id ?: this.id
            if (signatureSet) {
                this.signature = signature
            }
            this.time = time ?: this.time
            this.type = type ?: this.type
        }
    }

    /**
     * Emits the eight keys in a fixed order, using the JSON names fromJson expects, including
     * "trackId" for messageId.
     */
    override fun toJson(writer: JsonWriter, value: TrackNotification?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("action")
        stringAdapter.toJson(writer, value.name)
        writer.name("trackId")
        stringAdapter.toJson(writer, value.messageId)
        writer.name("data")
        nullableMapOfStringStringAdapter.toJson(writer, value.data)
        writer.name("event")
        stringAdapter.toJson(writer, value.event)
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("signature")
        nullableStringAdapter.toJson(writer, value.signature)
        writer.name("time")
        timeAdapter.toJson(writer, value.time)
        writer.name("type")
        stringAdapter.toJson(writer, value.type)
        writer.endObject()
    }

    /**
     * 39 is the length of "GeneratedJsonAdapter(TrackNotification)", which is 21 + 17 + 1
     * characters.
     */
    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("TrackNotification")
        append(')')
    }
}
