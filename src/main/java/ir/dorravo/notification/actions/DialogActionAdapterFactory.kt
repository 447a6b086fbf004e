/*
 * Creates a new DialogActionJsonAdapter bound to the supplied Moshi on each invocation.
 */
package ir.dorravo.notification.actions

import com.squareup.moshi.Moshi

internal object DialogActionAdapterFactory : (Moshi) -> DialogActionJsonAdapter {
    override fun invoke(moshi: Moshi): DialogActionJsonAdapter {
        return DialogActionJsonAdapter(moshi)
    }
}
