/*
 * Exposes the given ArrayList of raw messages, without copying it, typed as a Collection.
 */
package ir.dorravo.notification.messaging

import java.util.ArrayList

internal class MessageParcel(parcelId: String, messages: ArrayList<RawDownstreamMessage>) {
    val messages: Collection<RawDownstreamMessage> = messages
}
