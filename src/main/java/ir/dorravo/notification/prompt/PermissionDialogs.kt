/*
 * Builds and shows a two-button alert saying a permission is unavailable. It inserts the caller's
 * title prefix and message text into format string resources. The positive button runs onAccept
 * and the negative button runs onDecline.
 */
package ir.dorravo.notification.prompt

import android.app.Activity
import android.app.AlertDialog
import ir.dorravo.notification.R

object PermissionDialogs {
    fun showPermissionDialog(
        activity: Activity,
        titlePrefix: String,
        previouslyDeniedPostfix: String,
        onAccept: () -> Unit,
        onDecline: () -> Unit,
    ) {
        // The negative button uses the platform's "No" label. Dismissing the dialog any other way,
        // such as with back or an outside tap, runs neither callback, so pending permission
        // listeners are not notified.
        AlertDialog.Builder(activity)
            .setTitle(
                String.format(
                    activity.getString(R.string.metrix_permission_not_available_title),
                    titlePrefix
                )
            )
            .setMessage(
                String.format(
                    activity.getString(R.string.metrix_permission_not_available_message),
                    previouslyDeniedPostfix
                )
            )
            .setPositiveButton(R.string.metrix_permission_not_available_open_settings_option) { _, _ -> onAccept() }
            .setNegativeButton(android.R.string.no) { _, _ -> onDecline() }
            .show()
    }
}
