/*
 * Passes a message's custom content map to an optional listener; a null listener means nothing
 * happens, and anything the listener throws is logged at error level instead of reaching the
 * caller.
 */
package ir.dorravo.notification.push

import ir.dorravo.internal.log.LogLevel
import ir.dorravo.internal.log.Mlog

internal class CustomContentListenerTask(
    val listener: MetrixNotificationListener?,
    val map: Map<String, Any>
) : () -> Unit {

    override fun invoke() {
        try {
            listener?.onCustomContentNotification(map)
        } catch (exception: Exception) {
            Mlog.warn
                .message("Unhandled exception occurred in MetrixCustomContentListener")
                .withTag("Notification")
                .withError(exception)
                .useLogCatLevel(LogLevel.ERROR)
                .log()
        }
    }
}
