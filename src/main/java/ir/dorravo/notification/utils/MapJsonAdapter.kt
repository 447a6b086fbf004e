/*
 * Lets a subclass convert between its type and a plain map while Moshi handles the JSON. Also
 * holds helpers that read typed values from such maps.
 */
package ir.dorravo.notification.utils

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter

/**
 * An adapter that reads an object as Moshi's generic map (as InAppMessage.Adapter does) and writes one back.
 */
abstract class MapJsonAdapter<T : Any> : JsonAdapter<T>() {
    abstract fun fromMap(map: Map<String, Any?>): T

    abstract fun toMap(value: T): Map<String, Any?>

    /**
     * Any value that is not an object, such as an array, fails with the reader's path in the
     * message.
     */
    @Suppress("UNCHECKED_CAST")
    override fun fromJson(reader: JsonReader): T =
        fromMap(reader.readJsonValue() as? Map<String, Any?> ?: throw JsonDataException("Expected an object at ${reader.path}"))

    override fun toJson(writer: JsonWriter, value: T?) {
        writer.jsonValue(value?.let { toMap(it) })
    }
}

/**
 * A value of another type throws ClassCastException.
 */
internal fun Map<String, Any?>.string(key: String) = this[key] as String?

internal fun Map<String, Any?>.long(key: String) = (this[key] as Number?)?.toLong()

@Suppress("UNCHECKED_CAST")
internal fun Map<String, Any?>.map(key: String) = this[key] as Map<String, Any?>?
