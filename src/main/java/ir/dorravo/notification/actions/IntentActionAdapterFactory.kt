/*
 * Builds a new IntentActionJsonAdapter on every call and never returns null, despite the nullable
 * type.
 */
package ir.dorravo.notification.actions

import com.squareup.moshi.Moshi

object IntentActionAdapterFactory : (Moshi) -> IntentActionJsonAdapter? {
    override fun invoke(moshi: Moshi): IntentActionJsonAdapter? {
        return IntentActionJsonAdapter(moshi)
    }
}
