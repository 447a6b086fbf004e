/*
 * Pairs a message type code with a function that builds its Moshi JsonAdapter.
 */
package ir.dorravo.notification.messaging

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi

abstract class ProviderEntry(
        val typeCode: Int,
        val adapterProvider: (Moshi) -> JsonAdapter<*>
)
