/*
 * Describes the notification permission request. When an activity becomes available, it launches
 * MetrixPermissionsActivity from that activity, passing the type, the Android permission name and
 * the callback class name as extras.
 */
package ir.dorravo.notification.prompt

import android.app.Activity
import android.content.Intent
import ir.dorravo.notification.R
import ir.dorravo.notification.inapp.ActivityAvailableListener

internal class NotificationPermissionType : ActivityAvailableListener() {
    val permissionType = "NOTIFICATION"
    /**
     * POST_NOTIFICATIONS exists only from Android 13 on, which matches
     * PermissionCallbacks.needsPermission (SDK above S_V2).
     */
    val permissionString = "android.permission.POST_NOTIFICATIONS"
    val callbackClass: Class<*> = PermissionCallbacks::class.java

    override fun available(activity: Activity) {
        // Skipped when the available activity is the permission activity itself, so the activity
        // does not launch itself again.
        if (activity::class.java != MetrixPermissionsActivity::class.java) {
            val intent = Intent(activity, MetrixPermissionsActivity::class.java)
                .apply {
                    // REORDER_TO_FRONT brings an existing instance forward and delivers these
                    // extras through onNewIntent, instead of creating a second instance.
                    flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                }
                .putExtra("INTENT_EXTRA_PERMISSION_TYPE", permissionType)
                .putExtra("INTENT_EXTRA_ANDROID_PERMISSION_STRING", permissionString)
                .putExtra("INTENT_EXTRA_CALLBACK_CLASS", callbackClass.name)

            activity.startActivity(intent)
            activity.overridePendingTransition(R.anim.metrix_fade_in, R.anim.metrix_fade_out)
        }

    }
}
