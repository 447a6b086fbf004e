package ir.dorravo.notification.messages.downstream

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import ir.dorravo.notification.messaging.ProviderEntry

/** A downstream message type: its type code and the adapter that reads it. */
class DownstreamAdapterEntry<T>(typeCode: Int, adapterProvider: (Moshi) -> JsonAdapter<T>) : ProviderEntry(typeCode, adapterProvider)
