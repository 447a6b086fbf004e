package ir.dorravo.notification.internal

/**
 * A pending change to the config store; [type] is 0 for an update and 1 for a removal.
 */
internal class ConfigChange(val type: Int, val key: String, val value: String?)
