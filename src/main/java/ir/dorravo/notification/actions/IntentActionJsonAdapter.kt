/*
 * Converts IntentAction to and from a JSON object with the keys uri, action, category,
 * market_package_name and resolvers, all nullable. fromJson records in a bitmask which keys
 * appeared. When all five appeared it calls the plain constructor; otherwise it calls the Kotlin
 * defaults constructor through reflection, so absent keys take their declared defaults. toJson
 * writes every key, nulls included, and takes the uri value from data.
 */
package ir.dorravo.notification.actions

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.io.IOException
import java.lang.reflect.Constructor

class IntentActionJsonAdapter(moshi: Moshi) : JsonAdapter<IntentAction>() {
    /**
     * Cached defaults constructor. Concurrent first reads may each look it up through reflection,
     * and whichever result is stored is equivalent.
     */
    @Volatile
    private var constructorRef: Constructor<IntentAction>? = null
    private val options = JsonReader.Options.of("uri", "action", "category", "market_package_name", "resolvers")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "data")
    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> = moshi.adapter(Types.newParameterizedType(MutableList::class.java, String::class.java), emptySet(), "categories")

    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): IntentAction {
        var uri: String? = null
        var action: String? = null
        var categories: List<String>? = null
        var marketPackage: String? = null
        var resolvers: List<String>? = null
        // Bit i is cleared when the i-th option key is read. An explicit JSON null still clears
        // it, so that key counts as present.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the key's index in options, or -1 for a key not listed, whose
            // name and value are then skipped.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    uri = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    action = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    categories = nullableListOfStringAdapter.fromJson(reader)
                    mask0 = mask0 and 4.inv()
                }
                3 -> {
                    marketPackage = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 8.inv()
                }
                4 -> {
                    resolvers = nullableListOfStringAdapter.fromJson(reader)
                    mask0 = mask0 and 16.inv()
                }
            }
        }
        reader.endObject()
        // -32 is -1 with the low five bits cleared, meaning every key appeared. For example, JSON
        // with only uri and action gives -4, which falls through to the defaults constructor.
        if (mask0 == -32) {
            return IntentAction(
                uri,
                action,
                categories,
                marketPackage,
                resolvers
            )
        }
        // Kotlin's synthetic defaults constructor takes the five values, the mask and a marker. It
        // is reflected once and then cached.
        val localConstructor = this.constructorRef
            ?: (IntentAction::class.java.getDeclaredConstructor(
                String::class.java, String::class.java, List::class.java, String::class.java, List::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it })
        return localConstructor.newInstance(
            uri,
            action,
            categories,
            marketPackage,
            resolvers,
            mask0,
            null
        )
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value: IntentAction?) {
        // Null values are rejected here, so callers must wrap the adapter with nullSafe to write
        // them.
        if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("uri")
        nullableStringAdapter.toJson(writer, value.data)
        writer.name("action")
        nullableStringAdapter.toJson(writer, value.action)
        writer.name("category")
        nullableListOfStringAdapter.toJson(writer, value.categories)
        writer.name("market_package_name")
        nullableStringAdapter.toJson(writer, value.marketPackageName)
        writer.name("resolvers")
        nullableListOfStringAdapter.toJson(writer, value.resolvers)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(IntentAction)"
    }
}
