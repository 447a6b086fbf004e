/*
 * Builds a new AppActionJsonAdapter on every call and never returns null, despite the nullable
 * type.
 */
package ir.dorravo.notification.actions

import com.squareup.moshi.Moshi

object AppActionAdapterFactory : (Moshi) -> AppActionJsonAdapter? {
    override fun invoke(moshi: Moshi): AppActionJsonAdapter? {
        return AppActionJsonAdapter(moshi)
    }
}
