/*
 * A function object that creates a new InAppMessage.Adapter for each Moshi it is given.
 */
package ir.dorravo.notification.messages.downstream

import com.squareup.moshi.Moshi

internal object InAppMessageAdapterFactory : (Moshi) -> InAppMessage.Adapter {
    override fun invoke(moshi: Moshi) = InAppMessage.Adapter(moshi)
}
