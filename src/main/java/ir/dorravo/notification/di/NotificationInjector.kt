/*
 * Fills the injectable fields of the notification action service and the popup-dialog and web-view
 * activities by calling each provider object's get at injection time. Each method only assigns
 * fields, so it must run before the target reads them.
 */
package ir.dorravo.notification.di

import ir.dorravo.notification.actions.ActionContextFactory_Provider
import ir.dorravo.notification.messaging.MessageSender_Provider
import ir.dorravo.notification.push.NotificationActionService
import ir.dorravo.notification.push.NotificationInteractionReporter_Provider
import ir.dorravo.notification.ui.PopupDialogActivity
import ir.dorravo.notification.ui.WebViewActivity
import ir.dorravo.notification.utils.FileDownloader_Provider

internal class NotificationInjector : NotificationComponent {
    /**
     * The Moshi and Context here come from ComponentHolder's core component through their
     * providers.
     */
    override fun injectNotificationActionService(notificationActionService: NotificationActionService) {
        notificationActionService.moshi = MetrixMoshi_Provider.get()
        notificationActionService.context = Context_Provider.get()
        notificationActionService.actionDependencies = ActionContextFactory_Provider.get()
        notificationActionService.interactionReporter = NotificationInteractionReporter_Provider.get()
    }

    /**
     * Popup dialogs get a message sender and a file downloader, but no Context.
     */
    override fun injectPopupDialogActivity(popupDialogActivity: PopupDialogActivity) {
        popupDialogActivity.moshi = MetrixMoshi_Provider.get()
        popupDialogActivity.actionDependencies = ActionContextFactory_Provider.get()
        popupDialogActivity.messageCourier = MessageSender_Provider.get()
        popupDialogActivity.downloader = FileDownloader_Provider.get()
    }

    /**
     * Web views receive only Moshi and the message sender.
     */
    override fun injectWebViewActivity(webViewActivity: WebViewActivity) {
        webViewActivity.moshi = MetrixMoshi_Provider.get()
        webViewActivity.messageCourier = MessageSender_Provider.get()
    }
}
