/*
 * Opens the URL from the intent in a WebView and reports the opening when the intent names a
 * message. Without the module component or a URL, the activity finishes at once.
 */
package ir.dorravo.notification.ui

import android.app.Activity
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import ir.dorravo.internal.MetrixInternals
import ir.dorravo.internal.MetrixMoshi
import ir.dorravo.internal.messaging.SendPriority
import ir.dorravo.notification.R
import ir.dorravo.notification.di.NotificationComponent
import ir.dorravo.notification.messaging.MessageCourierHolder
import ir.dorravo.notification.messaging.TrackNotification

/** Shows a notification's web page, and reports that it was opened. */
class WebViewActivity : Activity() {
    lateinit var moshi: MetrixMoshi
    internal lateinit var messageCourier: MessageCourierHolder

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val url = intent.getStringExtra("webview_url")
        val component = MetrixInternals.getComponent(NotificationComponent::class.java)
        if (component == null || url == null) return finish()
        component.injectWebViewActivity(this)
        setContentView(R.layout.metrix_notification_webview_layout)
        findViewById<WebView>(R.id.metrix_notifiaction_webview)!!.apply {
            // A plain WebViewClient keeps link navigation inside this WebView instead of handing
            // it to another app.
            webViewClient = WebViewClient()
            loadUrl(url)
        }
        // The report carries the loaded URL. An intent without original_msg_id opens the page
        // without reporting.
        intent.getStringExtra("original_msg_id")?.let {
            messageCourier.messageCourier.newMessage(TrackNotification("WebViewOpened", it, mapOf("url" to url)), SendPriority.WHENEVER)
        }
    }
}
