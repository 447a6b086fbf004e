/*
 * Gathers a message's title, text, subtitle, device-resolved icon and tag into a list in that
 * order, dropping any that are null; the Unit argument is ignored.
 */
package ir.dorravo.notification.push

import ir.dorravo.notification.messages.downstream.NotificationMessage
import ir.dorravo.notification.utils.IconHelper

internal class NotificationTagsCollector(
    private val message: NotificationMessage,
    private val handler: NotificationController
) : (Unit) -> List<String> {
    override fun invoke(it: Unit): List<String> {
        return listOfNotNull(
            message.title,
            message.text,
            message.subtitle,
            message.icon?.let { iconId -> IconHelper.getIconForDevice(handler.context, iconId) },
            message.tag
        )
    }
}
