package ir.dorravo.notification.messages.downstream

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/** Downstream message carrying the id of a message to cancel */
@JsonClass(generateAdapter = true)
internal class CancelNotificationMessage(
        @Json(name = "id")
        val id: String
)
