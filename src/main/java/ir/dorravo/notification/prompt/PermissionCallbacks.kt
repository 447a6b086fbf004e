/*
 * Singleton handler for the notification permission. On initialization it registers itself in
 * MetrixPermissionsActivity.callbackMap. It collects one-shot result listeners, and it either
 * shows the settings dialog or delivers the grant result to every listener and then clears them.
 */
package ir.dorravo.notification.prompt

import ir.dorravo.internal.MetrixInternals
import ir.dorravo.notification.R
import ir.dorravo.notification.di.NotificationComponent
import ir.dorravo.notification.inapp.InAppMessageLifecycle_Provider
import ir.dorravo.notification.internal.NotificationException

internal object PermissionCallbacks : PermissionCallback {

    /**
     * True from API 33 on, where posting notifications needs a runtime permission.
     */
    val needsPermission = android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.S_V2

    init {
        // Runs on first access to the object, for example through Class.forName in the activity or
        // in OpenSettingsAction.
        MetrixPermissionsActivity.callbackMap["NOTIFICATION"] = this
    }

    /**
     * Because this is a set, the same function instance added twice runs only once per result.
     */
    val pendingCallbacks = HashSet<(Boolean) -> Unit>()

    // Shows the dialog leading to the settings; false when there is no current activity.
    fun showSettingsDialog(): Boolean {
        // This only asserts that the component exists, and throws if it does not.
        MetrixInternals.getComponent(NotificationComponent::class.java)
            ?: throw NotificationException("Component not found")
        val activity = InAppMessageLifecycle_Provider.get().currentActivity ?: return false
        PermissionDialogs.showPermissionDialog(
            activity,
            activity.getString(R.string.metrix_notification_permission_name_for_title),
            activity.getString(R.string.metrix_notification_permission_settings_message),
            OpenSettingsAction(activity),
            DeclineAction,
        )
        return true
    }

    fun notifyCallbacks(permissionGranted: Boolean) {
        pendingCallbacks.forEach {
            it.invoke(permissionGranted)
        }
        // Cleared after delivery, so each listener hears at most one result and must be added
        // again for the next request.
        pendingCallbacks.clear()
    }
}
