package ir.dorravo.notification.push

import ir.dorravo.notification.messages.downstream.NotificationMessage
import ir.dorravo.notification.utils.IconHelper

internal class NotificationTagsCollector(
    private val message: NotificationMessage,
    private val handler: NotificationController
) : (Unit) -> List<String> {
    /**
     * Null fields are dropped, so the list has zero to five entries in the order title, text,
     * subtitle, resolved icon, tag.
     */
    override fun invoke(it: Unit): List<String> {
        val t1 = message.title
        val t2 = message.text
        val t3 = message.subtitle
        val t4 = message.icon?.let { iconId -> IconHelper.getIconForDevice(handler.context, iconId) }
        val t5 = message.tag
        return listOfNotNull(t1, t2, t3, t4, t5)
    }
}
