/*
 * Logs any Throwable under the "Messaging" tag, wrapped in a MessageHandlingException whose text
 * names the ProviderEntry's type code after a "t".
 */
package ir.dorravo.notification.messaging

import ir.dorravo.internal.log.Mlog

class ProviderErrorLogger(private val provider: ProviderEntry) : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        Mlog.error(
            "Messaging",
            MessageHandlingException(
                "Unhandled error occurred while handling message t${provider.typeCode}",
                e
            )
        )
    }
}
