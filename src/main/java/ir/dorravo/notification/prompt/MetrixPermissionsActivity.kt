/*
 * Requests the Android runtime permission named in its launch intent and reports the outcome
 * through PermissionCallbacks. onCreate and onNewIntent read the extras, load the callback class,
 * and call requestPermissions unless a request is already pending. After a short delay, a grant
 * notifies callbacks with true. A denial either shows the settings dialog or notifies false.
 * Before that delay ends, the activity removes its lifecycle entry and finishes. The companion
 * fields are process-wide, so they outlive any single instance.
 */
package ir.dorravo.notification.prompt

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import ir.dorravo.internal.MetrixInternals
import ir.dorravo.notification.R
import ir.dorravo.notification.di.NotificationComponent
import ir.dorravo.notification.inapp.ActivityAvailableListener
import ir.dorravo.notification.inapp.InAppLifecycle
import ir.dorravo.notification.internal.NotificationException

internal class MetrixPermissionsActivity : AppCompatActivity() {

    companion object {
        /**
         * Key of this activity's entry in InAppLifecycle.activityCallbacks;
         * onRequestPermissionsResult removes the entry under this key.
         */
        const val TAG = "ir.dorravo.notification.prompt.MetrixPermissionsActivity"

        /**
         * These keys must match the literal strings that NotificationPermissionType puts into its
         * intent.
         */
        private const val INTENT_EXTRA_PERMISSION_TYPE = "INTENT_EXTRA_PERMISSION_TYPE"
        private const val INTENT_EXTRA_ANDROID_PERMISSION_STRING = "INTENT_EXTRA_ANDROID_PERMISSION_STRING"
        private const val INTENT_EXTRA_CALLBACK_CLASS = "INTENT_EXTRA_CALLBACK_CLASS"

        /**
         * Results with any other code skip the callbacks but still remove the lifecycle entry and
         * finish the activity.
         */
        private const val METRIX_PERMISSION_REQUEST_CODE = 2
        private const val REQUEST_SETTINGS = 3

        // Used to add a delay before calling the callback.
        private const val DELAY_TIME_CALLBACK_CALL = 500

        /**
         * When true, a denial after never-ask-again can show the settings dialog instead of
         * reporting false.
         */
        internal var fallbackToSettings = false
        /**
         * Set before each request. It is true when no rationale would be shown, which means the
         * permission was never asked for or was permanently denied.
         */
        private var neverAskAgainClicked = false
        /**
         * Stops a second request from starting while one is pending; the result clears it.
         */
        internal var waiting = false

        internal var activityAvailableListener: ActivityAvailableListener? = null

        /**
         * Maps a permission type to its handler. PermissionCallbacks adds itself under
         * "NOTIFICATION" when first initialized.
         */
        internal val callbackMap = HashMap<String?, PermissionCallback>()
    }

    private var permissionRequestType: String? = null
    private var androidPermissionString: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Extras are required; a launch without them throws.
        handleBundleParams(intent.extras!!)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleBundleParams(intent.extras!!)
    }

    private fun reregisterCallbackHandlers(bundle: Bundle) {
        // Class.forName initializes the named class. For PermissionCallbacks, this runs its init
        // block, which puts it in callbackMap before the result is handled. A missing class
        // becomes a RuntimeException.
        val callbackClassName = bundle.getString(INTENT_EXTRA_CALLBACK_CLASS)
        try {
            Class.forName(callbackClassName)
        } catch (e: ClassNotFoundException) {
            throw RuntimeException("Could not find callback class for PermissionActivity: $callbackClassName")
        }
    }

    private fun handleBundleParams(bundle: Bundle) {
        reregisterCallbackHandlers(bundle)

        permissionRequestType = bundle.getString(INTENT_EXTRA_PERMISSION_TYPE)
        androidPermissionString = bundle.getString(INTENT_EXTRA_ANDROID_PERMISSION_STRING)

        // A missing permission extra throws here.
        requestPermission(androidPermissionString!!)
    }

    private fun requestPermission(androidPermissionString: String) {
        // A relaunch while a request is pending only updates the stored type and permission
        // string.
        if (waiting) return

        waiting = true
        // This value is sampled before the request so that shouldShowSettings can compare it with
        // the rationale state after the user answers.
        neverAskAgainClicked = !ActivityCompat.shouldShowRequestPermissionRationale(
            this,
            androidPermissionString
        )
        ActivityCompat.requestPermissions(
            this,
            arrayOf(androidPermissionString),
            METRIX_PERMISSION_REQUEST_CODE
        )
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Cleared for every request code so that a new request can start.
        waiting = false

        if (requestCode == METRIX_PERMISSION_REQUEST_CODE) {

            // Posts to the current thread's looper after DELAY_TIME_CALLBACK_CALL milliseconds.
            // The lambda runs after finish() and uses this instance's fields and grantResults.
            Handler().postDelayed({

                // An empty result array, which Android delivers when the request is interrupted,
                // counts as a denial.
                val permissionAccepted = grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
                // This only checks that a handler exists for the type; the outcome is still
                // reported through PermissionCallbacks, whichever handler is mapped.
                callbackMap[permissionRequestType]
                    ?: throw RuntimeException("Missing handler for permissionRequestType: $permissionRequestType")

                if (permissionAccepted)
                    PermissionCallbacks.notifyCallbacks(true)
                else if (!shouldShowSettings() || !PermissionCallbacks.showSettingsDialog())
                    PermissionCallbacks.notifyCallbacks(false)

            }, DELAY_TIME_CALLBACK_CALL.toLong())

        }

        // This runs right away, before the delayed callback, and throws unless
        // NotificationComponent is registered.
        MetrixInternals.getComponent(NotificationComponent::class.java)?.apply {
            InAppLifecycle.activityCallbacks.remove(TAG)
        } ?: throw NotificationException("Component not found")

        finish()
        overridePendingTransition(R.anim.metrix_fade_in, R.anim.metrix_fade_out)
    }

    /**
     * Example: if the permission was never asked for, the rationale is false before the request,
     * so neverAskAgainClicked is true. A single denial then makes the rationale true, so no
     * settings are shown. If the permission was already permanently denied, the rationale is false
     * both before and after, so with fallbackToSettings the dialog is shown.
     */
    private fun shouldShowSettings(): Boolean =
        fallbackToSettings && neverAskAgainClicked && !ActivityCompat.shouldShowRequestPermissionRationale(this, androidPermissionString!!)

}
