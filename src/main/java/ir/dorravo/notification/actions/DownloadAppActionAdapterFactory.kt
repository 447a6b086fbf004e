/*
 * Returns a new DownloadAppActionJsonAdapter built around the given Moshi every time it is
 * invoked.
 */
package ir.dorravo.notification.actions

import com.squareup.moshi.Moshi

internal object DownloadAppActionAdapterFactory : (Moshi) -> DownloadAppActionJsonAdapter {
    override fun invoke(moshi: Moshi): DownloadAppActionJsonAdapter {
        return DownloadAppActionJsonAdapter(moshi)
    }
}
