package ir.dorravo.notification.inapp

import android.app.Activity
import android.view.ViewTreeObserver
import ir.dorravo.notification.messages.downstream.InAppMessage
import ir.dorravo.utils.common.di.Provider
import java.util.concurrent.ConcurrentHashMap

/**
 * The app's current activity, and what waits for one: listeners by tag and in-app messages by id.
 */
internal class InAppLifecycle {
    var currentActivity: Activity? = null

    /** The current activity changed: a waiting message may show now. */
    fun refresh() = InAppMessageControllerFactory_Provider.get().getController().showNext()

    companion object {
        val activityCallbacks = ConcurrentHashMap<String, ActivityAvailableListener>()
        val pendingMessages = ConcurrentHashMap<String, PendingInAppMessage>()
        val layoutListeners = ConcurrentHashMap<String, InAppLayoutListener>()
    }
}

/** A message waiting for an activity to show in. */
internal class PendingInAppMessage(val message: InAppMessage, private val controller: InAppMessageController) {
    fun onActivityReady() = controller.showNext()
}

/** Once the resumed activity is laid out, its waiting message is told so. */
internal class InAppLayoutListener(
    private val lifecycle: InAppLifecycle,
    private val pending: PendingInAppMessage,
    private val key: String,
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        lifecycle.currentActivity?.window?.decorView?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
        InAppLifecycle.layoutListeners.remove(key)
        pending.onActivityReady()
    }
}

internal object InAppMessageLifecycle_Provider : Provider<InAppLifecycle> {
    private var instance: InAppLifecycle? = null

    override fun get() = instance ?: InAppLifecycle().also { instance = it }
}
