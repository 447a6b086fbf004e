package ir.dorravo.internal.messaging.message

import ir.dorravo.internal.log.Mlog

/**
 * The event types that modules send: register() checks that each one can be written as JSON and hands it to the
 * courier, which sends only registered events.
 */
class MessageRegistry(private val courier: MessageCourier) {
    private val pending = mutableMapOf<String, Class<out SystemEvent>>()

    fun withSystemEvent(name: String, type: Class<out SystemEvent>) = apply { pending[name] = type }

    fun register() {
        pending.forEach { (name, type) ->
            runCatching { courier.moshi.adapter(type) }
                .onSuccess { courier.registered[type] = name }
                .onFailure { Mlog.error("Messaging", "Event type $name can't be written", it) }
        }
        pending.clear()
    }
}

object MessageRegistry_Provider {
    private var instance: MessageRegistry? = null

    fun get() = instance ?: MessageRegistry(MessageCourier_Provider.get()).also { instance = it }
}
