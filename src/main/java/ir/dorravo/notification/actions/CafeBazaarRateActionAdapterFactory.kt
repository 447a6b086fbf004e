/*
 * Builds a fresh rate-action JSON adapter from the supplied Moshi on every invocation.
 */
package ir.dorravo.notification.actions

import com.squareup.moshi.Moshi

internal object CafeBazaarRateActionAdapterFactory : (Moshi) -> CafeBazaarRateActionJsonAdapter {
    override fun invoke(moshi: Moshi): CafeBazaarRateActionJsonAdapter {
        return CafeBazaarRateActionJsonAdapter(moshi)
    }
}
