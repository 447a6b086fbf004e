/*
 * Moshi adapter that converts a JSON object to a TrackInApp and back. fromJson reads the object
 * once, keeps each of the eight known keys in a local and skips unknown ones. It then builds the
 * object through its constructor, which takes name, messageId and data, and sets event, id,
 * signature, time and type afterwards. An int mask records whether "data" was seen, and that
 * decides between the plain constructor and a reflective defaults constructor cached in
 * constructorRef.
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

class TrackInAppJsonAdapter(moshi: Moshi) : JsonAdapter<TrackInApp>() {
    /**
     * The position of each key here is the index that selectName returns in fromJson, from 0 for
     * "action" to 7 for "type". Reordering this list means renumbering the when branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("action", "campaignId", "data", "event", "id", "signature", "time", "type")
    /**
     * Serves every non-null String property, and callers turn a null result into an unexpectedNull
     * error.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "name")
    /**
     * Reads data as a String-to-String map, and fromJson keeps a JSON null here instead of
     * rejecting it.
     */
    private val nullableMapOfStringStringAdapter: JsonAdapter<Map<String, String>?> =
        moshi.adapter(Types.newParameterizedType(MutableMap::class.java, String::class.java, String::class.java),
            emptySet(), "data")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "signature")

    private val timeAdapter: JsonAdapter<Time> = moshi.adapter(Time::class.java,
        emptySet(), "time")

    /**
     * Caches the synthetic defaults constructor, looked up on the first decode that lacks "data".
     * Two racing threads may both look it up, and either one stores the same constructor.
     */
    @Volatile
    private var constructorRef: Constructor<TrackInApp>? = null

    override fun fromJson(reader: JsonReader): TrackInApp {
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
        // Bit value 4 stands for the third constructor parameter, data. A set bit asks the
        // defaults constructor to use the declared default, so -1 means defaults wherever a
        // parameter has one.
        var mask: Int = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 ->
                    name = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("name", "action", reader)
                1 ->
                    messageId = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("messageId", "campaignId", reader)
                2 ->
                    data = nullableMapOfStringStringAdapter.fromJson(reader)
                    .also {
                        // -5 is -1 with bit value 4 cleared, which marks data as supplied even
                        // when the JSON value was null.
                        mask = -5
                    }
                3 ->
                    event = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("event", "event", reader)
                4 ->
                    id = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("id", "id", reader)
                // signatureSet tells an explicit JSON null apart from an absent key, so that only
                // the former overwrites the signature.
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
                    // selectName returned -1 for an unknown key. Dropping both the name and its
                    // value keeps the reader positioned on the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // When "data" was present every constructor argument is known, so the ordinary constructor
        // suffices and no reflection runs. A missing "action" or "campaignId" still fails with
        // missingProperty, after the whole object has been read.
        if (mask == -5) {
            return TrackInApp(
                name = name ?: throw Util.missingProperty("name", "action", reader),
                messageId = messageId ?: throw Util.missingProperty("messageId", "campaignId", reader),
                data = data
            ).apply {
                // An absent key leaves the value set during construction, and a present one
                // overwrites it.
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
        val localConstructor = constructorRef ?: TrackInApp::class.java.getDeclaredConstructor(String::class.java,
            String::class.java, Map::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
        ).also { this.constructorRef = it }
        // Arguments follow the synthetic constructor: the three declared parameters, then the
        // mask, then null for the marker slot. Example: with no "data" key the mask stays -1, bit
        // value 4 is set, and the declared default replaces the passed null.
        return localConstructor.newInstance(
            name ?: throw Util.missingProperty("name", "action", reader),
            messageId ?: throw Util.missingProperty("messageId", "campaignId", reader),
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
     * Writes all eight keys in a fixed order, under the same JSON names that fromJson reads.
     */
    override fun toJson(writer: JsonWriter, value: TrackInApp?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("action")
        stringAdapter.toJson(writer, value.name)
        writer.name("campaignId")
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
     * 32 is the exact length of "GeneratedJsonAdapter(TrackInApp)", which is 21 + 10 + 1
     * characters.
     */
    override fun toString(): String = buildString(32) {
        append("GeneratedJsonAdapter(").append("TrackInApp").append(')')
    }
}
