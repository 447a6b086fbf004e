/*
 * Binds the adapter's stringAdapter and one fixed JsonWriter into a function that writes each
 * string it is given.
 */
package ir.dorravo.notification.messages.downstream

import com.squareup.moshi.JsonWriter

internal class StringWriterLambda(val adapter: InAppMessage.Adapter, val writer: JsonWriter) :
    (String) -> Unit {
    override fun invoke(value: String) {
        adapter.stringAdapter.toJson(
            writer,
            value
        )
    }
}
