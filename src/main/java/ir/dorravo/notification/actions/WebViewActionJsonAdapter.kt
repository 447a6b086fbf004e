/*
 * Maps WebViewAction to a JSON object with one optional url string. fromJson tracks in a bitmask
 * whether url appeared. If it did, fromJson calls the ordinary constructor; otherwise it reflects
 * Kotlin's defaults constructor so webUrl takes its declared default. toJson always writes url,
 * null included.
 */
package ir.dorravo.notification.actions

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.io.IOException
import java.lang.reflect.Constructor

class WebViewActionJsonAdapter(moshi: Moshi) : JsonAdapter<WebViewAction>() {
    /**
     * Cached defaults constructor, filled on the first object read without url.
     */
    @Volatile
    private var constructorRef: Constructor<WebViewAction>? = null
    private val options = JsonReader.Options.of("url")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "webUrl")

    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): WebViewAction {
        var webUrl: String? = null
        // Bit 0 is cleared when url is read, even as an explicit null.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    webUrl = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 1.inv()
                }
            }
        }
        reader.endObject()
        // -2 is -1 with bit 0 cleared, meaning url was present, so its value, possibly null, is
        // passed directly. An empty object {} leaves -1 and takes the reflective path.
        if (mask0 == -2) {
            return WebViewAction(
                webUrl
            )
        }
        val localConstructor = this.constructorRef
            ?: (WebViewAction::class.java.getDeclaredConstructor(
                String::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it })
        // The mask tells the constructor which parameters to default, and the trailing null fills
        // the marker slot.
        return localConstructor.newInstance(
            webUrl,
            mask0,
            null
        )
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value: WebViewAction?) {
        if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("url")
        nullableStringAdapter.toJson(writer, value.webUrl)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(WebViewAction)"
    }
}
