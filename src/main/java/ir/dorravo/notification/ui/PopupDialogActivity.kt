/*
 * Turns a DialogAction passed as JSON in the intent into an AlertDialog over an otherwise empty
 * activity. onCreate gets the module's component, injects the fields and parses the dialog. It
 * then downloads the icon on the CPU executor, and show builds the dialog on the UI thread. Each
 * button click is reported with the message id before the button's own action runs, and dismissing
 * the dialog finishes the activity.
 */
package ir.dorravo.notification.ui

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import ir.dorravo.internal.MetrixInternals
import ir.dorravo.internal.MetrixMoshi
import ir.dorravo.internal.cpuExecutor
import ir.dorravo.internal.messaging.SendPriority
import ir.dorravo.internal.uiExecutor
import ir.dorravo.notification.R
import ir.dorravo.notification.actions.ActionContext
import ir.dorravo.notification.actions.ActionDependencies
import ir.dorravo.notification.actions.Action
import ir.dorravo.notification.actions.DialogAction
import ir.dorravo.notification.di.NotificationComponent
import ir.dorravo.notification.messaging.MessageCourierHolder
import ir.dorravo.notification.messaging.TrackNotification
import ir.dorravo.notification.utils.FileDownloader
import ir.dorravo.notification.utils.rx.justDo

/** Shows a dialog action: its title, text, icon and buttons; a button runs its action and is reported. */
class PopupDialogActivity : Activity() {
    lateinit var moshi: MetrixMoshi
    internal lateinit var actionDependencies: ActionDependencies
    internal lateinit var messageCourier: MessageCourierHolder
    internal lateinit var downloader: FileDownloader

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val json = intent.getStringExtra(EXTRA_DIALOG)
        // A missing message id becomes an empty string, which is what the click reports then
        // carry.
        val messageId = intent.getStringExtra(EXTRA_MESSAGE_ID).orEmpty()
        val component = MetrixInternals.getComponent(NotificationComponent::class.java)
        // Without the module's component or the dialog extra there is nothing to inject or show,
        // so the activity closes at once.
        if (component == null || json == null) return finish()
        component.injectPopupDialogActivity(this)
        val dialog = moshi.adapter(DialogAction::class.java).fromJson(json)!!
        cpuExecutor {
            // A failed icon download yields null, and the dialog is shown without an icon.
            val icon = dialog.iconUrl?.let { url -> runCatching { BitmapDrawable(resources, downloader.getImage(url)) }.getOrNull() }
            uiExecutor { show(dialog, messageId, icon) }
        }
    }

    private fun show(dialog: DialogAction, messageId: String, icon: BitmapDrawable?) {
        val builder = AlertDialog.Builder(this).setTitle(dialog.title).setMessage(dialog.content).setIcon(icon)
            .setOnDismissListener { finish() }
        // An AlertDialog has only positive, negative and neutral buttons, so buttons past the
        // third are dropped. With no buttons at all, a single close button keeps the dialog
        // closable.
        val buttons = dialog.buttons.take(3)
        if (buttons.isEmpty()) builder.setPositiveButton(R.string.metrix_close_dialog, null)
        buttons.forEachIndexed { index, button ->
            val onClick = DialogInterface.OnClickListener { _, _ ->
                messageCourier.messageCourier.newMessage(
                    TrackNotification("DialogButtonClicked", messageId, mapOf("button" to button.text)), SendPriority.WHENEVER
                )
                // A button without an action only reports its click.
                button.action?.let { moshi.moshi.adapter(Action::class.java).fromJsonValue(it) }
                    ?.executeAsync(ActionContext(null, messageId, this, actionDependencies.moshi))?.justDo("Notification")
            }
            when (index) {
                0 -> builder.setPositiveButton(button.text, onClick)
                1 -> builder.setNegativeButton(button.text, onClick)
                else -> builder.setNeutralButton(button.text, onClick)
            }
        }
        builder.show()
    }

    companion object {
        const val EXTRA_DIALOG = "metrix_dialog"
        const val EXTRA_MESSAGE_ID = "metrix_message_id"
    }
}
