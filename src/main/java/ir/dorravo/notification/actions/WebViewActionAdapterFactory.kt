/*
 * Creates a new WebViewActionJsonAdapter over the supplied Moshi on each invocation.
 */
package ir.dorravo.notification.actions

import com.squareup.moshi.Moshi

internal object WebViewActionAdapterFactory : (Moshi) -> WebViewActionJsonAdapter {
    override fun invoke(moshi: Moshi): WebViewActionJsonAdapter {
        return WebViewActionJsonAdapter(moshi)
    }
}
