package ir.dorravo.notification.messaging

/** A downstream message's JSON, as Moshi reads it. */
internal typealias JsonObject = Map<String, Any?>

class MessageHandlingException(message: String, cause: Throwable) : Exception(message, cause)
