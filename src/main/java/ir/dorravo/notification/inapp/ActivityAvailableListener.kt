package ir.dorravo.notification.inapp

import android.app.Activity

/** Waits for an activity of the app to become current, and hears when one stops. */
abstract class ActivityAvailableListener {
    open fun available(activity: Activity) {}
    open fun stopped(activity: Activity) {}
}

interface CompletionCallback {
    fun onComplete()
}

/** When a message's display completes, the next waiting message may show. */
internal class InAppMessageCallbackImpl(private val controller: InAppMessageController) : CompletionCallback {
    override fun onComplete() = controller.showNext()
}
