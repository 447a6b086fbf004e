/*
 * Logs any Throwable it receives under the "Messaging" tag, wrapped in a MessageHandlingException
 * whose text ends with "t" and the downstream provider's type code.
 */
package ir.dorravo.notification.messaging

import ir.dorravo.internal.log.Mlog
import ir.dorravo.notification.messages.downstream.DownstreamAdapterEntry

class DownstreamErrorLogger(private val provider: DownstreamAdapterEntry<*>) : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        Mlog.error(
            "Messaging",
            MessageHandlingException(
                "Unhandled error occurred while handling message t${provider.typeCode}", e
            )
        )
    }
}
