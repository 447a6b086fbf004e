package ir.dorravo.notification.messages.downstream

/** Config values that the server sets and removes. */
class UpdateConfigMessage(
    val updateValues: Map<String, String> = emptyMap(),
    val removeValues: List<String> = emptyList(),
)
