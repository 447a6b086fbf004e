/*
 * Builds a new UserActivityActionJsonAdapter on every call and never returns null, despite the
 * nullable type.
 */
package ir.dorravo.notification.actions

import com.squareup.moshi.Moshi

object UserActivityActionAdapterFactory : (Moshi) -> UserActivityActionJsonAdapter? {
    override fun invoke(moshi: Moshi): UserActivityActionJsonAdapter? {
        return UserActivityActionJsonAdapter(moshi)
    }
}
