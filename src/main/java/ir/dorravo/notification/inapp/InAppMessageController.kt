/*
 * Queues in-app messages and shows them as overlays on the main thread. handleMessage filters a
 * message by its display history and puts it into InAppLifecycle's shared pendingMessages map.
 * showNext takes one waiting message under the lock, records the display and builds the overlay.
 * Every way of closing the overlay goes through one close function, which reports the action and
 * calls the completion callback that leads back to showNext. The provider builds a single
 * controller on first use.
 */
package ir.dorravo.notification.inapp

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.view.Gravity
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.TextView
import ir.dorravo.internal.log.Mlog
import ir.dorravo.internal.messaging.SendPriority
import ir.dorravo.internal.uiExecutor
import ir.dorravo.notification.messages.downstream.InAppMessage
import ir.dorravo.notification.messaging.MessageCourierHolder
import ir.dorravo.notification.messaging.MessageSender_Provider
import ir.dorravo.notification.messaging.TrackInApp
import ir.dorravo.utils.common.di.Provider
import java.util.concurrent.ConcurrentHashMap

/**
 * Shows in-app messages over the current activity, one at a time and not while paused: each in the layout its
 * alignment gives, its page loaded, closed by the user, by a tap on a link or after its duration. A message shows
 * again only within its redisplay limit and delay, or at all times when it allows duplicates. Shown, clicked and
 * dismissed messages are reported.
 */
internal class InAppMessageController(
    private val lifecycle: InAppLifecycle,
    private val messageSender: MessageCourierHolder,
) {
    /**
     * Set when showNext chooses a message; while it is true, showNext shows nothing else.
     */
    @JvmField
    var showing = false

    /**
     * Serializes the choice in showNext, so two calls can't take the same waiting message.
     */
    @JvmField
    val lock = Any()

    @JvmField
    var currentMessage: InAppMessage? = null

    @JvmField
    var paused = false

    /**
     * Count and last time shown per message id; mayShow reads it.
     */
    private val shown = ConcurrentHashMap<String, InAppMessageDisplayStats>()

    fun setPaused(paused: Boolean) {
        this.paused = paused
        // Posted to the main thread, so unpausing shows a message that waited.
        uiExecutor { showNext() }
    }

    fun handleMessage(message: InAppMessage) {
        // Checked before queueing, so a message past its limit never waits. The map is keyed by
        // id, so a second arrival with the same id replaces the one that waits.
        if (!mayShow(message)) return Mlog.debug("InApp", "In-app message not shown again", "Message Id" to message.messageId)
        InAppLifecycle.pendingMessages[message.messageId] = PendingInAppMessage(message, this)
        uiExecutor { showNext() }
    }

    private fun mayShow(message: InAppMessage): Boolean {
        val stats = shown[message.messageId] ?: return true
        // A message with no stats always passes. For example, with displayLimit 2 and displayDelay
        // 60 (seconds, times 1000 to get ms), one display 30 s ago passes the count but fails the
        // delay. The delay also holds when duplicates are allowed.
        return (message.allowDuplicates || stats.displayQuantity < message.redisplayStats.displayLimit) &&
            System.currentTimeMillis() - stats.lastDisplayTime >= message.redisplayStats.displayDelay * 1000
    }

    /** Shows the next waiting message when an activity is current, none is showing and messages aren't paused. */
    fun showNext() {
        // With no current activity, messages stay pending until refresh calls here again.
        val activity = lifecycle.currentActivity ?: return
        val next = synchronized(lock) {
            // synchronized is inline, so these returns leave showNext itself.
            if (paused || showing) return
            // ConcurrentHashMap keeps no arrival order, so this is any waiting message.
            val pending = InAppLifecycle.pendingMessages.values.firstOrNull() ?: return
            InAppLifecycle.pendingMessages.remove(pending.message.messageId)
            // A message that now fails mayShow is dropped, and the elvis retries with the next one
            // until the map is empty.
            if (!mayShow(pending.message)) null else pending.message.also { showing = true; currentMessage = it }
        } ?: return showNext()
        // Recorded before showing, so a repeat that arrives now is checked against this display.
        shown.getOrPut(next.messageId) { InAppMessageDisplayStats() }.apply {
            displayQuantity++
            lastDisplayTime = System.currentTimeMillis()
        }
        show(activity, next)
        report("shown", next)
    }

    private fun show(activity: Activity, message: InAppMessage) {
        val root = activity.window.decorView as ViewGroup
        val layout = message.content.layout
        // Banners leave the activity visible; other layouts dim it with SCRIM.
        val frame = FrameLayout(activity).apply { setBackgroundColor(if (layout.isBanner) Color.TRANSPARENT else SCRIM) }
        val done = InAppCompletionCallbackImpl(this, InAppMessageCallbackImpl(this))
        fun close(action: String) {
            // Closing twice does nothing, so a timeout after a tap reports and completes once.
            if (frame.parent == null) return
            root.removeView(frame)
            report(action, message)
            done.onComplete()
        }
        val page = WebView(activity).apply {
            webViewClient = object : WebViewClient() {
                // The page never navigates itself: any link opens externally and closes the
                // message as clicked.
                override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                    activity.startActivity(Intent(Intent.ACTION_VIEW, request.url ?: Uri.EMPTY))
                    close("clicked")
                    return true
                }
            }
            loadUrl(message.content.url)
        }
        // A banner is a fifth of the screen height, e.g. 2000 px gives 400; a centered modal gets
        // a tenth of the width on each side, e.g. 1080 gives 108.
        val height = if (layout.isBanner) activity.resources.displayMetrics.heightPixels / 5 else FrameLayout.LayoutParams.MATCH_PARENT
        val margin = if (layout == InAppMessageLayout.CENTER_MODAL) activity.resources.displayMetrics.widthPixels / 10 else 0
        // A layout with no entry in GRAVITY would throw here.
        frame.addView(page, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height, GRAVITY.getValue(layout)).apply {
            setMargins(margin, margin, margin, margin)
        })
        frame.addView(TextView(activity).apply {
            text = "✕"
            textSize = 20f
            setPadding(24, 12, 24, 12)
            setOnClickListener { close("dismissed") }
        }, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
        root.addView(frame, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        message.content.duration?.let { frame.postDelayed({ close("dismissed") }, it) }
    }

    private fun report(action: String, message: InAppMessage) =
        messageSender.messageCourier.newMessage(TrackInApp(action, message.messageId), SendPriority.WHENEVER)

    private companion object {
        // Translucent black in ARGB; the literal exceeds Int, hence toInt.
        const val SCRIM = 0x99000000.toInt()
        val GRAVITY = mapOf(
            InAppMessageLayout.TOP_BANNER to Gravity.TOP, InAppMessageLayout.BOTTOM_BANNER to Gravity.BOTTOM,
            InAppMessageLayout.CENTER_MODAL to Gravity.CENTER, InAppMessageLayout.FULL_SCREEN to Gravity.FILL,
        )
    }
}

/** Gives the single in-app message controller. */
internal class InAppMessageControllerFactory(private val controller: InAppMessageController) {
    /**
     * Both methods return the same controller.
     */
    fun create() = controller

    fun getController() = controller
}

internal object InAppMessageControllerFactory_Provider : Provider<InAppMessageControllerFactory> {
    private var instance: InAppMessageControllerFactory? = null

    override fun get() = instance ?: InAppMessageControllerFactory(
        InAppMessageController(InAppMessageLifecycle_Provider.get(), MessageSender_Provider.get())
    ).also { instance = it }
}
