/*
 * A system event of type "inAppResponse" whose JSON keys action, campaignId and data hold name,
 * messageId and the optional data map.
 */
package ir.dorravo.notification.messaging

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import ir.dorravo.internal.messaging.message.SystemEvent

@JsonClass(generateAdapter = true)
data class TrackInApp(
    @Json(name = "action") val name: String,
    @Json(name = "campaignId") val messageId: String,
    @Json(name = "data") val data: Map<String, String>? = null,
) :
    SystemEvent(eventType = "inAppResponse")
