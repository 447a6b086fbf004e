package ir.dorravo.notification.push

import android.app.Activity
import android.content.Context
import android.os.Bundle
import ir.dorravo.internal.MetrixInternals
import ir.dorravo.internal.MetrixMoshi
import ir.dorravo.notification.actions.ActionContext
import ir.dorravo.notification.actions.ActionDependencies
import ir.dorravo.notification.actions.AppAction
import ir.dorravo.notification.actions.Action
import ir.dorravo.notification.di.NotificationComponent
import ir.dorravo.notification.utils.rx.justDo

/**
 * A tap on a notification or one of its buttons: runs the tapped action (opening the app when it has none) and
 * reports the click. It has no window of its own and finishes at once.
 */
class NotificationActionService : Activity() {
    lateinit var moshi: MetrixMoshi
    lateinit var context: Context
    internal lateinit var actionDependencies: ActionDependencies
    internal lateinit var interactionReporter: NotificationInteractionReporter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val messageId = intent.getStringExtra(EXTRA_MESSAGE_ID)
        val component = MetrixInternals.getComponent(NotificationComponent::class.java)
        if (component != null && messageId != null) {
            component.injectNotificationActionService(this)
            val json = intent.getStringExtra(EXTRA_ACTION)
            val action = json?.let { moshi.adapter(Action::class.java).fromJson(it) } ?: AppAction()
            interactionReporter.onClicked(messageId, action.javaClass.simpleName)
            action.executeAsync(ActionContext(null, messageId, context, actionDependencies.moshi)).justDo("Notification")
        }
        finish()
    }

    companion object {
        const val EXTRA_MESSAGE_ID = "metrix_message_id"
        const val EXTRA_ACTION = "metrix_action"
    }
}
