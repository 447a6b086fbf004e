package ir.dorravo.lifecycle

import android.app.Activity

/**
 * Hears the app's activities; each event does nothing unless overridden.
 */
abstract class ActivityLifecycleCallback {
    open fun onActivityStarted(activity: Activity) {}
    open fun onActivityResumed(activity: Activity) {}
    open fun onActivityPaused(activity: Activity) {}
    open fun onActivityStopped(activity: Activity) {}
    open fun onActivityDestroyed(activity: Activity) {}
}
