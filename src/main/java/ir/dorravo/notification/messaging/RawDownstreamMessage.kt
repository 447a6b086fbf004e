package ir.dorravo.notification.messaging

/**
 * A received downstream message
 */
internal class RawDownstreamMessage(
        /**
         * Id of the message.
         */
        val messageId: String,
        /**
         * Type code of the message.
         */
        val type: Int,
        /**
         * Message json representation
         */
        val rawData: Any,
) {
    /**
     * Only the id and type are printed, so logging a message never dumps rawData.
     */
    override fun toString() =
            "RawDownstreamMessage[Id=$messageId Type=$type]"
}
