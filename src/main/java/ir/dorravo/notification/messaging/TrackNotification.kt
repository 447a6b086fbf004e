/*
 * Tracking event for a push notification, serialized by Moshi's generated
 * TrackNotificationJsonAdapter. The JSON keys "action" and "trackId" fill name and messageId, and
 * data defaults to null when absent.
 */
package ir.dorravo.notification.messaging

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import ir.dorravo.internal.messaging.message.SystemEvent

@JsonClass(generateAdapter = true)
data class TrackNotification(
        @Json(name = "action")
        val name: String,
        @Json(name = "trackId")
        val messageId: String,
        @Json(name = "data")
        val data: Map<String, String>? = null
) : SystemEvent("trackPushNotification")
