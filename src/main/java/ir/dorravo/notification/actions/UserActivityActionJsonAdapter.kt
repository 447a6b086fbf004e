/*
 * Maps UserActivityAction to a JSON object where activity_extra is an optional string and
 * action_data holds the required activityClassName. fromJson skips unknown keys and throws the
 * exception built by Util when action_data is null or absent. toJson writes both keys.
 */
package ir.dorravo.notification.actions

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.io.IOException

class UserActivityActionJsonAdapter(moshi: Moshi) : JsonAdapter<UserActivityAction>() {
    private val options = JsonReader.Options.of("activity_extra", "action_data")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "activityExtra")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "activityClassName")

    override fun fromJson(reader: JsonReader): UserActivityAction {
        var activityExtra: String? = null
        var activityClassName: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> activityExtra = nullableStringAdapter.fromJson(reader)
                // An explicit null for action_data throws at once, for example
                // {"action_data":null}, instead of leaving the local unset.
                1 -> activityClassName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "activityClassName", "action_data", reader
                )
            }
        }
        reader.endObject()
        // Reaching here with no action_data key, for example {"activity_extra":"x"}, throws
        // missingProperty. activity_extra alone may be absent or null.
        return UserActivityAction(
            activityExtra,
            activityClassName ?: throw Util.missingProperty("activityClassName", "action_data", reader)
        )
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value: UserActivityAction?) {
        if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("activity_extra")
        nullableStringAdapter.toJson(writer, value.activityExtra)
        writer.name("action_data")
        // activityClassName is non-null by type, so stringAdapter never receives null here.
        stringAdapter.toJson(writer, value.activityClassName)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(UserActivityAction)"
    }
}
