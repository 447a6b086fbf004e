package ir.dorravo.notification.messages.downstream

import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import ir.dorravo.notification.actions.ActionJsonAdapter
import ir.dorravo.notification.utils.MapJsonAdapter
import ir.dorravo.notification.utils.long
import ir.dorravo.notification.utils.string
import java.util.Date

@Suppress("UNCHECKED_CAST")
class NotificationMessageJsonAdapter(moshi: Moshi) : MapJsonAdapter<NotificationMessage>() {
    private val actions = ActionJsonAdapter(moshi)

    override fun fromMap(map: Map<String, Any?>) = NotificationMessage(
        id = map.string("message_id") ?: throw JsonDataException("Missing message_id"),
        title = map.string("title"),
        text = map.string("content"),
        subtitle = map.string("subtitle"),
        icon = map.string("icon"),
        image = map.string("image_url"),
        sound = map.string("sound_url"),
        tag = map.string("tag"),
        channelId = map.string("channel_id"),
        badge = map.long("badge")?.toInt(),
        wakeUpScreen = map["wake_screen"] == true,
        scheduledDate = map.long("scheduled_time")?.let { Date(it) },
        delayUntil = map.string("delay_until"),
        action = actions.actionOf(map),
        buttons = (map["buttons"] as List<Map<String, Any?>>?).orEmpty()
            .map { NotificationButton(it.string("text").orEmpty(), it.string("icon"), actions.actionOf(it)) },
        customContent = map["custom_content"] as Map<String, Any>?,
    )

    override fun toMap(value: NotificationMessage) = mapOf(
        "message_id" to value.id,
        "title" to value.title,
        "content" to value.text,
        "subtitle" to value.subtitle,
        "icon" to value.icon,
        "image_url" to value.image,
        "sound_url" to value.sound,
        "tag" to value.tag,
        "channel_id" to value.channelId,
        "badge" to value.badge,
        "wake_screen" to value.wakeUpScreen,
        "scheduled_time" to value.scheduledDate?.time,
        "delay_until" to value.delayUntil,
        "action" to value.action,
        "buttons" to value.buttons.map { mapOf("text" to it.text, "icon" to it.icon, "action" to it.action) },
        "custom_content" to value.customContent,
    )
}
