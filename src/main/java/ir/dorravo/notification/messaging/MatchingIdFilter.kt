/*
 * Predicate that accepts a raw downstream message only when its type equals the provider's
 * typeCode.
 */
package ir.dorravo.notification.messaging

internal class MatchingIdFilter(private val provider: ProviderEntry) : (RawDownstreamMessage) -> Boolean {
    override fun invoke(message: RawDownstreamMessage): Boolean = message.type == provider.typeCode
}
