/*
 * Registers itself with the application when built and passes the started, resumed, paused,
 * stopped and destroyed events on to callbacks added through registerCallback. Created and
 * save-instance-state events go to no callback. A callback added later hears only the events from
 * then on.
 */
package ir.dorravo.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Hands each activity event of the application to every registered callback.
 */
class AppLifecycleNotifier(application: Application) : Application.ActivityLifecycleCallbacks {
    /**
     * Copy-on-write, so a callback added during delivery doesn't disturb the iteration in
     * progress.
     */
    private val callbacks = CopyOnWriteArrayList<ActivityLifecycleCallback>()

    init {
        application.registerActivityLifecycleCallbacks(this)
    }

    fun registerCallback(callback: ActivityLifecycleCallback) {
        callbacks.add(callback)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) = callbacks.forEach { it.onActivityStarted(activity) }
    override fun onActivityResumed(activity: Activity) = callbacks.forEach { it.onActivityResumed(activity) }
    override fun onActivityPaused(activity: Activity) = callbacks.forEach { it.onActivityPaused(activity) }
    override fun onActivityStopped(activity: Activity) = callbacks.forEach { it.onActivityStopped(activity) }
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) = callbacks.forEach { it.onActivityDestroyed(activity) }
}
