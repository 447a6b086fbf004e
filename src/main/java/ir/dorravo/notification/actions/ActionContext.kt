/*
 * Carries the message, its id, an Android Context and the Moshi wrapper to actions. component is
 * resolved once, on first read, through NotificationComponentProvider.
 */
package ir.dorravo.notification.actions

import android.content.Context
import ir.dorravo.internal.MetrixMoshi
import ir.dorravo.notification.messages.downstream.NotificationMessage

/**
 * Provides context for action execution.
 */
class ActionContext(
    val message: NotificationMessage?,
    val messageId: String,
    val context: Context,
    val moshi: MetrixMoshi
) {
    val component by lazy(NotificationComponentProvider)
}
