/*
 * Looks up a Moshi adapter for a class with no qualifier annotations and passes the field name
 * along.
 */
package ir.dorravo.notification.actions

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi

internal object MoshiAdapters {
    fun <T> adapterFor(moshi: Moshi, type: Class<*>, fieldName: String): JsonAdapter<T> =
        moshi.adapter(type, emptySet(), fieldName)
}
