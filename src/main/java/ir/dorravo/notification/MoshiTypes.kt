/*
 * Gives the notification module a Moshi adapter factory that picks an adapter by the requested
 * type's raw class. It answers null for every other type so Moshi goes on to its other factories.
 * An extension property reaches it from the SDK's MetrixMoshi.
 */
package ir.dorravo.notification

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import ir.dorravo.internal.MetrixMoshi
import ir.dorravo.notification.actions.ActionJsonAdapter
import ir.dorravo.notification.actions.Action
import ir.dorravo.notification.messages.downstream.InAppMessage
import ir.dorravo.notification.messaging.MessageParcel
import ir.dorravo.notification.messaging.MessageParcelJsonAdapter
import ir.dorravo.notification.push.PendingInstall
import ir.dorravo.notification.push.PendingInstallAdapter
import java.lang.reflect.Type

/** The adapters that the notification module adds to the SDK's Moshi. */
internal object MoshiTypes {
    val MessageAdapter = object : JsonAdapter.Factory {
        override fun create(type: Type, annotations: Set<Annotation>, moshi: Moshi): JsonAdapter<*>? = when (Types.getRawType(type)) {
            MessageParcel::class.java -> MessageParcelJsonAdapter()
            InAppMessage::class.java -> InAppMessage.Adapter(moshi)
            Action::class.java -> ActionJsonAdapter(moshi)
            // PendingInstall is read by a separate Moshi that holds only PendingInstallAdapter, so
            // the moshi passed in isn't used for it.
            PendingInstall::class.java -> Moshi.Builder().add(PendingInstallAdapter()).build().adapter(PendingInstall::class.java)
            else -> null
        }
    }
}

internal val MetrixMoshi.types get() = MoshiTypes
