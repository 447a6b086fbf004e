/*
 * Negative-button handler that reports a denied permission to every pending callback.
 */
package ir.dorravo.notification.prompt

internal object DeclineAction : () -> Unit {
    override fun invoke() {
        PermissionCallbacks.notifyCallbacks(false)
    }
}
