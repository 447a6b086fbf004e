/*
 * Maps UrlAction to a JSON object with a single optional url string. Unknown keys are skipped
 * while reading, and writing always emits url, even as null.
 */
package ir.dorravo.notification.actions

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.io.IOException

class UrlActionJsonAdapter(moshi: Moshi) : JsonAdapter<UrlAction>() {
    private val options = JsonReader.Options.of("url")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "url")

    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): UrlAction {
        var url: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> url = nullableStringAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        // A missing url key and an explicit null both produce UrlAction(null) without error. If
        // url appears twice, the last value wins.
        return UrlAction(url)
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value: UrlAction?) {
        // Only non-null values can be written; wrap the adapter with nullSafe for nullable ones.
        if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("url")
        nullableStringAdapter.toJson(writer, value.url)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(UrlAction)"
    }
}
