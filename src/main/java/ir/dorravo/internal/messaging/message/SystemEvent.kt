package ir.dorravo.internal.messaging.message

import ir.dorravo.utils.common.Time
import ir.dorravo.utils.common.now
import java.util.UUID

/**
 * An event that the SDK sends to its server; event is the registered event name.
 */
open class SystemEvent(eventType: String) {
    var event: String = eventType
    var id: String = UUID.randomUUID().toString()
    var signature: String? = null
    var time: Time = now()
    var type: String = "system"
}
