package ir.dorravo.internal

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import ir.dorravo.utils.common.TimeAdapter

/**
 * The SDK's Moshi: it knows Time, and each module adds its own adapters with enhance.
 */
class MetrixMoshi {
    private val builder = Moshi.Builder().add(TimeAdapter)

    @Volatile
    var moshi: Moshi = builder.build()
        private set

    fun <T> adapter(type: Class<T>): JsonAdapter<T> = moshi.adapter(type)

    fun enhance(block: Enhancer.(MetrixMoshi) -> Unit) {
        synchronized(builder) {
            Enhancer().block(this)
            moshi = builder.build()
        }
    }

    inner class Enhancer {
        /** Adds a JsonAdapter.Factory, or an object with @FromJson and @ToJson methods. */
        fun adapter(adapter: Any) {
            // the smart cast picks Moshi.Builder.add(Factory) for a factory
            if (adapter is JsonAdapter.Factory) builder.add(adapter) else builder.add(adapter)
        }
    }
}
