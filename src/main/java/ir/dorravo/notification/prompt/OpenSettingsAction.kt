/*
 * Positive-button handler of the settings dialog; it opens settings through SettingsOpener for the
 * activity that showed the dialog.
 */
package ir.dorravo.notification.prompt

import android.app.Activity

internal class OpenSettingsAction(private val activity: Activity) : () -> Unit {

    override fun invoke() {
        SettingsOpener.openSettings(activity)
        // Touches PermissionCallbacks, which initializes it
        PermissionCallbacks.pendingCallbacks
    }
}
