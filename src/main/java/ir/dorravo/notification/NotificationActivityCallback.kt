/*
 * Tracks which activity is in front for the in-app message layer and forwards activity lifecycle
 * events to the shared registries on InAppLifecycle. A resume stores the activity as
 * currentActivity and tells every entry in activityCallbacks about it. It also attaches one
 * InAppLayoutListener per pending message to that activity's view tree. Stop, pause and destroy
 * clear currentActivity only when the event is for that same activity. Every handler except
 * onActivityStarted ends with refresh(), so the refresh always sees the updated currentActivity.
 */
package ir.dorravo.notification

import android.app.Activity
import ir.dorravo.lifecycle.ActivityLifecycleCallback
import ir.dorravo.notification.inapp.InAppLayoutListener
import ir.dorravo.notification.inapp.InAppLifecycle

internal class NotificationActivityCallback(
    val inAppLifecycle: InAppLifecycle
) : ActivityLifecycleCallback() {

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {
        // Clears only when the stopped activity is the tracked one, so a late stop of an older
        // activity after a newer one resumed keeps the newer reference.
        if (activity == inAppLifecycle.currentActivity) {
            inAppLifecycle.currentActivity = null
        }
        // stopped() is sent for every stopped activity, whether or not it was the current one.
        InAppLifecycle.activityCallbacks.forEach {
            it.value.stopped(activity)
        }
        inAppLifecycle.refresh()
    }

    override fun onActivityResumed(activity: Activity) {
        // onActivityReady() fires only on a change from no activity to some activity; a direct
        // switch between activities just replaces the reference in the else branch.
        if (inAppLifecycle.currentActivity == null) {
            inAppLifecycle.currentActivity = activity
            with(InAppLifecycle.pendingMessages) {
                forEach { (_, value) ->
                    value.onActivityReady()
                }
            }
        } else {
            inAppLifecycle.currentActivity = activity
        }
        // The !! holds because both branches above have just assigned a non-null activity.
        InAppLifecycle.activityCallbacks.forEach { (_, value) ->
            value.available(inAppLifecycle.currentActivity!!)
        }

        // Each listener is stored in layoutListeners under its pending message's key, so a later
        // resume with the same key overwrites the stored entry. A RuntimeException from the window
        // or observer is only printed, so refresh() below still runs.
        try {
            with(
                inAppLifecycle.currentActivity!!.window.decorView
                    .viewTreeObserver
            ) {
                with(InAppLifecycle.pendingMessages) {
                    forEach { (key, callback) ->
                        InAppLayoutListener(inAppLifecycle, callback, key).let {
                            addOnGlobalLayoutListener(it)
                            InAppLifecycle.layoutListeners[key] = it
                        }
                    }
                }
            }
        } catch (e: RuntimeException) {
            e.printStackTrace()
        }
        inAppLifecycle.refresh()
    }

    /**
     * Clearing on pause leaves currentActivity null until the next resume, so that resume counts
     * as a fresh arrival and calls onActivityReady() on pending messages again.
     */
    override fun onActivityPaused(activity: Activity) {
        if (activity == inAppLifecycle.currentActivity) {
            inAppLifecycle.currentActivity = null
        }
        inAppLifecycle.refresh()
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Empties the whole listener map for any destroyed activity, not just the current one; the
        // listeners are not removed from the view tree here.
        InAppLifecycle.layoutListeners.clear()
        if (activity == inAppLifecycle.currentActivity) {
            inAppLifecycle.currentActivity = null
        }
        inAppLifecycle.refresh()
    }
}
