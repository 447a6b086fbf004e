/*
 * Passes notification data to an optional listener; a null listener means nothing happens, and
 * anything the listener throws is logged at error level instead of reaching the caller.
 */
package ir.dorravo.notification.push

import ir.dorravo.internal.log.LogLevel
import ir.dorravo.internal.log.Mlog

internal class NotificationListenerTask(
    val listener: MetrixNotificationListener?,
    val data: NotificationData
) : () -> Unit {

    override fun invoke() {
        try {
            listener?.onNotification(data)
        } catch (exception: Exception) {
            Mlog.warn
                .message("Unhandled exception occurred in MetrixNotificationListener")
                .withTag("Notification")
                .withError(exception)
                .useLogCatLevel(LogLevel.ERROR)
                .log()
        }
    }
}
