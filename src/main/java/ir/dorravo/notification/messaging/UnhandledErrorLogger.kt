/*
 * Singleton that logs any Throwable under the "Messaging" tag, inside a MessageHandlingException
 * that carries no message type code.
 */
package ir.dorravo.notification.messaging

import ir.dorravo.internal.log.Mlog

object UnhandledErrorLogger : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        Mlog.error(
            "Messaging",
            MessageHandlingException("Unhandled error occurred while handling message", e)
        )
    }
}
