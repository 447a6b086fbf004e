package ir.dorravo.internal.messaging

/**
 * How soon an event must reach the SDK's server; WHENEVER lets it wait to go with others.
 */
enum class SendPriority {
    WHENEVER
}
