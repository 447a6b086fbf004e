/*
 * Reads and writes UpdateConfigMessage as a JSON object whose "update" key holds a
 * string-to-string map and whose "remove" key holds a string list. While parsing, a bit mask
 * records which keys were seen. When both keys arrive, the primary constructor is called directly.
 * Otherwise the defaults constructor is called by reflection, and it is cached in constructorRef
 * for later calls.
 */
package ir.dorravo.notification.messages.downstream

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class UpdateConfigMessageJsonAdapter(
    moshi: Moshi
) : JsonAdapter<UpdateConfigMessage>() {

    /**
     * In this order, selectName returns 0 for "update" and 1 for "remove", and -1 for any other
     * key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("update", "remove")

    private val mapOfStringStringAdapter: JsonAdapter<Map<String, String>> =
        moshi.adapter(
            Types.newParameterizedType(
                Map::class.java, String::class.java,
                String::class.java
            ), emptySet(), "updateValues"
        )

    private val listOfStringAdapter: JsonAdapter<List<String>> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, String::class.java),
            emptySet(), "removeValues"
        )

    @Volatile
    private var constructorRef: Constructor<UpdateConfigMessage>? = null

    override fun toString(): String =
        buildString(41) { append("GeneratedJsonAdapter(UpdateConfigMessage)") }


    override fun fromJson(reader: JsonReader): UpdateConfigMessage {
        var updateValues: Map<String, String>? = null
        var removeValues: List<String>? = null


        // All bits start set, and bit 0 is cleared for "update" and bit 1 for "remove", so a bit
        // still set marks a parameter that never arrived.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    updateValues = mapOfStringStringAdapter.fromJson(reader)
                    // An explicit JSON null is rejected here rather than treated as an absent key.
                    if (updateValues == null) {
                        throw Util.unexpectedNull("updateValues", "update", reader)
                    }
                    mask0 = mask0 and 0xfffffffe.toInt()
                }

                1 -> {
                    removeValues = listOfStringAdapter.fromJson(reader)
                    if (removeValues == null) {
                        throw Util.unexpectedNull("removeValues", "remove", reader)
                    }
                    mask0 = mask0 and 0xfffffffd.toInt()
                }

                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Seeing both keys leaves 0xfffffffc. For example, if only "update" is present the mask is
        // 0xfffffffe, so bit 1 is still set and the else branch lets removeValues take its
        // default.
        return if (mask0 == 0xfffffffc.toInt()) {

            UpdateConfigMessage(
                updateValues!!,
                removeValues!!
            )
        } else {

            // The constructor is looked up once and then reused, and passing mask0 tells it which
            // arguments to replace with their defaults.
            val localConstructor: Constructor<UpdateConfigMessage> =
                this.constructorRef ?: UpdateConfigMessage::class.java.getDeclaredConstructor(
                    Map::class.java, List::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
            localConstructor.newInstance(
                updateValues,
                removeValues,
                mask0,
                null
            )
        }
    }


    override fun toJson(writer: JsonWriter, value: UpdateConfigMessage?) {
        // Null is refused here, so callers must wrap the adapter with nullSafe() to write a null
        // value.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("update")
        mapOfStringStringAdapter.toJson(writer, value.updateValues)
        writer.name("remove")
        listOfStringAdapter.toJson(writer, value.removeValues)
        writer.endObject()
    }
}
