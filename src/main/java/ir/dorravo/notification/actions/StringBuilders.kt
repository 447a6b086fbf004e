/*
 * Copies a string through a StringBuilder presized to the given capacity.
 */
package ir.dorravo.notification.actions

internal object StringBuilders {
    inline fun concatWithCapacity(capacity: Int, value: String) =
        StringBuilder(capacity).append(value).toString()
}
