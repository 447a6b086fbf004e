/*
 * Builds a new DismissActionJsonAdapter on every call and never returns null, despite the nullable
 * type.
 */
package ir.dorravo.notification.actions

import com.squareup.moshi.Moshi

object DismissActionAdapterFactory : (Moshi) -> DismissActionJsonAdapter? {
    override fun invoke(moshi: Moshi): DismissActionJsonAdapter? {
        return DismissActionJsonAdapter(moshi)
    }
}
