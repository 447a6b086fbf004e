package ir.dorravo.notification.messaging

/**
 * typeCode is compared with RawDownstreamMessage.type and appears in error log messages.
 */
abstract class ProviderEntry(
        val typeCode: Int,
        val adapterProvider: Function1<*, *>
)
