package ir.dorravo.notification.messages.downstream

import com.squareup.moshi.JsonClass
import java.util.Date

/** A push notification to show; delayUntil "open" or "update" keeps it until the app is next opened or updated. */
@JsonClass(generateAdapter = true)
data class NotificationMessage(
    val id: String,
    val title: String? = null,
    val text: String? = null,
    val subtitle: String? = null,
    val icon: String? = null,
    val image: String? = null,
    val sound: String? = null,
    val tag: String? = null,
    val channelId: String? = null,
    val badge: Int? = null,
    val wakeUpScreen: Boolean = false,
    val scheduledDate: Date? = null,
    val delayUntil: String? = null,
    val action: Map<String, Any?>? = null,
    val buttons: List<NotificationButton> = emptyList(),
    val customContent: Map<String, Any>? = null,
)

data class NotificationButton(val text: String, val icon: String?, val action: Map<String, Any?>?)
