/*
 * Acts as a plain function that wraps the supplied Moshi in a new
 * DownloadAndWebViewActionJsonAdapter on each call.
 */
package ir.dorravo.notification.actions

import com.squareup.moshi.Moshi

internal object DownloadAndWebViewActionAdapterFactory : (Moshi) -> DownloadAndWebViewActionJsonAdapter {
    override fun invoke(moshi: Moshi): DownloadAndWebViewActionJsonAdapter {
        return DownloadAndWebViewActionJsonAdapter(moshi)
    }
}
