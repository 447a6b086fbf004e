/*
 * Turns an UpdateConfigMessage into ConfigChange entries on the config relay: type 0 for each
 * updated key and value, and type 1 for each removed key.
 */
package ir.dorravo.notification.messages

import ir.dorravo.internal.log.Mlog
import ir.dorravo.notification.messages.downstream.UpdateConfigMessage
import ir.dorravo.notification.internal.ConfigChange

internal class ConfigUpdateHandler(private val dispatcher: MessageDispatcher) : (UpdateConfigMessage) -> Unit {
    override fun invoke(message: UpdateConfigMessage) {
        Mlog.debug("Config", "Handling config update message",
            "Updates" to message.updateValues.size,
            "Removes" to message.removeValues.size
        )
        for ((key, value) in message.updateValues) {
            val updateChange = ConfigChange(0, key, value)
            // Only updates are recorded by key. The map holds the latest pending update for each
            // key until the next write clears it.
            dispatcher.notificationConfig.pendingChangesByKey[key] = updateChange
            dispatcher.notificationConfig.relay.accept(updateChange)
        }
        // Removals are queued after updates, so a key that appears in both lists ends up removed.
        for (key in message.removeValues) {
            dispatcher.notificationConfig.relay.accept(ConfigChange(1, key, null))
        }
    }
}
