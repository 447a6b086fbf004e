/*
 * On boot, goes through every stored message: a message whose scheduled date is still ahead gets
 * its delayed display set up again, and any other message is cancelled and removed from storage
 * along with its wrapper id.
 */
package ir.dorravo.notification.push

import ir.dorravo.internal.log.Mlog
import ir.dorravo.notification.utils.rx.justDo
import ir.dorravo.notification.utils.wrapperIdOfMessage
import java.util.Date

internal class BootRescheduler(private val handler: NotificationController) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        // The values are copied into a list first, so removing entries in the else branch does not
        // change the collection being iterated.
        val messages = handler.storage.messages.values.toList()
        messages.forEach {
            val delayDate = it.scheduledDate
            if (delayDate != null && delayDate.after(Date())) {
                handler.scheduleDelayedDisplay(it).justDo("Notification")
            } else {
                handler.run {
                    cancelNotification(it)
                    removeFromStorage(it)
                    storage.remove(wrapperIdOfMessage(it.id))
                }
            }
        }
        // The logged count includes expired messages that were purged, and nothing is logged when
        // storage held no messages.
        messages
            .takeIf { it.isNotEmpty() }
            ?.size?.toLong()
            ?.let { Mlog.debug("Notification", "$it notifications rescheduled on system boot") }
    }
}
