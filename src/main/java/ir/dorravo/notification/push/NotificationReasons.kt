package ir.dorravo.notification.push

enum class NotificationErrorType {
    UNKNOWN
}

/** What became of a pushed message, with the event name that reports it. */
enum class NotificationFailureReason(val event: String) {
    PARSE_FAILED("ParseFailed"), PUBLISHED("Published"), FAILED("Failed")
}
