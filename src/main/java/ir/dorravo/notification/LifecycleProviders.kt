/*
 * Lazily builds one NotificationLifecycle and one NotificationActivityCallback. Creating the
 * lifecycle also hooks a counter into the app's activity notifier. The lifecycle then moves to the
 * foreground or background as the count of started activities leaves or reaches zero.
 */
package ir.dorravo.notification

import android.app.Activity
import ir.dorravo.lifecycle.ActivityLifecycleCallback
import ir.dorravo.notification.di.AppLifecycleNotifier_Provider
import ir.dorravo.notification.inapp.InAppMessageLifecycle_Provider
import ir.dorravo.utils.common.di.Provider

/** The app is in the foreground while one of its activities is started. */
internal object NotificationLifecycle_Provider : Provider<NotificationLifecycle> {
    private var instance: NotificationLifecycle? = null

    override fun get() = instance ?: NotificationLifecycle().also { lifecycle ->
        instance = lifecycle
        AppLifecycleNotifier_Provider.get().registerCallback(object : ActivityLifecycleCallback() {
            // Activities started minus activities stopped, counted from when this callback was
            // registered.
            private var started = 0

            override fun onActivityStarted(activity: Activity) {
                // Only the step from 0 to 1 moves to the foreground; starting a second activity (1
                // to 2) does nothing.
                if (started++ == 0) lifecycle.moveToForeground()
            }

            override fun onActivityStopped(activity: Activity) {
                if (--started == 0) lifecycle.moveToBackground()
            }
        })
    }
}

internal object ActivityLifecycle_Provider : Provider<NotificationActivityCallback> {
    private var instance: NotificationActivityCallback? = null

    override fun get() = instance ?: NotificationActivityCallback(InAppMessageLifecycle_Provider.get()).also { instance = it }
}
