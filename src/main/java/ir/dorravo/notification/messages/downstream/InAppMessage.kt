/*
 * Models an in-app message and provides a Moshi adapter that maps it to and from a flat JSON
 * object. fromJson reads the whole object into a map and casts each known key. From those values
 * it builds the content, layout and redisplay stats. toJson writes those keys back, with the stats
 * as strings. Equality and hashing use only messageId.
 */
package ir.dorravo.notification.messages.downstream

import com.squareup.moshi.Json
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonClass
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import ir.dorravo.internal.log.Mlog
import ir.dorravo.notification.inapp.InAppMessageContent
import ir.dorravo.notification.inapp.InAppMessageDisplayStats
import ir.dorravo.notification.inapp.InAppMessageLayout
import ir.dorravo.utils.common.Millis
import ir.dorravo.utils.common.Time
import java.io.IOException

@JsonClass(generateAdapter = true)
internal data class InAppMessage(
        /** Message id, identifies the message */
        @Json(name = "track_id") val messageId: String,
        /** Campaign id */
        @Json(name = "campaignId") val campaignId: String,
        /** Message content, the actual thing to be shown */
        @Json(name = "content") val content: InAppMessageContent,
        @Json(name = "delay_until") val delayUntil: String? = null,
        /** Optional delay, in millis */
        @Json(name = "delay")
        @Millis
        val delay: Time? = null,
        @Json(name = "tag") val tag: String? = null,
        /** Whether to render the message in preview state */
        @Json(name = "preview") val isPreview: Boolean = false,
        /** Whether to allow this message to be published multiple times */
        @Json(name = "allow_multi_publish") val allowDuplicates: Boolean = false,
        /** Display limit and delay for redisplaying this message */
        @Json(name = "redisplay_stats") var redisplayStats: InAppMessageDisplayStats = InAppMessageDisplayStats(),
        /** Whether the trigger changed in the current session */
        @Json(name = "is_trigger_changed") var isTriggerChanged: Boolean = false,
        @Json(name = "is_displayed_in_session") var isDisplayedInSession: Boolean = false,
        @Json(name = "is_finished") val isFinished: Boolean = false,
        @Transient val triggers: ArrayList<ArrayList<Any>>? = null
) {
    /**
     * Messages that differ in content, stats or flags are still equal when their ids match, and
     * hashCode follows the same rule.
     */
    override fun equals(other: Any?) = other is InAppMessage && messageId == other.messageId
    override fun hashCode() = messageId.hashCode()

    internal class Adapter(moshi: Moshi) : JsonAdapter<InAppMessage?>() {
        // nonNull makes writing a null string throw instead of emitting JSON null.
        val stringAdapter = moshi.adapter(String::class.java).nonNull()

        companion object {
            // Maps wire alignment names to layouts; for example, "CENTER" gives CENTER_MODAL. Any
            // other string throws RuntimeException, which fromJson does not wrap.
            fun parseAlignment(alignment: String) = when (alignment) {
                "FULL_SCREEN" -> InAppMessageLayout.FULL_SCREEN
                "CENTER" -> InAppMessageLayout.CENTER_MODAL
                "TOP" -> InAppMessageLayout.TOP_BANNER
                "BOTTOM" -> InAppMessageLayout.BOTTOM_BANNER
                else -> throw RuntimeException("wrong alignment value")
            }
        }

        override fun fromJson(reader: JsonReader): InAppMessage? {
            return try {
                // readJsonValue yields maps, lists, strings, booleans and Doubles. A JSON null
                // becomes an empty map, which then throws at the "id" cast.
                val message = reader.readJsonValue() ?: emptyMap<String, Any>()
                if (message is Map<*, *>) {
                    // No key is read for flags such as isPreview or allowDuplicates, so they keep
                    // their defaults. A missing required key throws at its cast. JSON numbers
                    // arrive as Double, so a duration of 1500 reads as 1500.0 and becomes 1500L.
                    InAppMessage(
                            messageId = message["id"] as String,
                            campaignId = message["campaignId"] as String,
                            content = InAppMessageContent(
                                    url = message["url"] as String,
                                    duration = (message["duration"] as Double?)?.toLong(),
                                    shouldVerticalDragDismiss = (message["should_vertical_drag_dismiss"] as Boolean?)
                                            ?: false,
                            ).apply {
                                (message["alignment"] as String?)?.let {
                                    // Layout is set only when "alignment" is present; otherwise
                                    // the content keeps its own default.
                                    layout = parseAlignment(it)
                                }
                            },
                    ).apply {
                        // redisplayStats is always replaced with a fresh instance. Its limit and
                        // delay are set only when "redisplayStats" is a map.
                        this.redisplayStats = InAppMessageDisplayStats().apply {
                            (message["redisplayStats"] as? Map<*, *>)?.let {
                                // Both values are strings on the wire; for example,
                                // {"limit":"3","delay":"60000"} gives displayLimit 3 and
                                // displayDelay 60000. A non-numeric string throws
                                // NumberFormatException.
                                this.displayLimit = (it["limit"] as String).toInt()
                                this.displayDelay = (it["delay"] as String).toLong()
                            }
                        }
                    }
                } else {
                    // A non-object top-level value, such as an array, is logged with its runtime
                    // class name and yields null.
                    Mlog.error(
                            "InApp", "Invalid message type received in inAppMessage, is not Map",
                            "Message Data Class" to message::class.java.simpleName
                    )
                    null
                }

            } catch (ex: IOException) {
                // Only IOException is wrapped; cast and number-format failures propagate
                // unchanged.
                throw InAppMessageParseException(ex)
            }
        }

        override fun toJson(writer: JsonWriter, m: InAppMessage?) {
            writer.beginObject()
            // Exactly the keys read by fromJson are written. stringAdapter is nonNull, so a null m
            // or null field throws here.
            writer.name("id"); stringAdapter.toJson(writer, m?.messageId)
            writer.name("campaignId"); stringAdapter.toJson(writer, m?.campaignId)
            writer.name("url"); stringAdapter.toJson(writer, m?.content?.url)
            // duration is omitted when null, matching its nullable read.
            m?.content?.let { content ->
                content.duration?.let { writer.name("duration").value(it) }
                writer.name("should_vertical_drag_dismiss").value(content.shouldVerticalDragDismiss)
                // This is the reverse of parseAlignment; for example, TOP_BANNER matches "TOP". A
                // layout outside the four mapped values makes first throw NoSuchElementException.
                writer.name("alignment").value(listOf("FULL_SCREEN", "CENTER", "TOP", "BOTTOM").first { parseAlignment(it) == content.layout })
            }
            // Stats are always written as strings so fromJson can parse them back with toInt and
            // toLong.
            m?.redisplayStats?.let { redisplayStats ->
                val writeString: (String) -> Unit = { stringAdapter.toJson(writer, it) }
                writer.name("redisplayStats")
                writer.beginObject()
                writer.name("limit")
                writeString(redisplayStats.displayLimit.toString())
                writer.name("delay")
                writeString(redisplayStats.displayDelay.toString())
                writer.endObject()
            }

            writer.endObject()
        }
    }

    internal class InAppMessageParseException(cause: IOException) :
            Exception("Error parsing inAppMessage", cause)
}
