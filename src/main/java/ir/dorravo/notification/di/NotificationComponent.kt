package ir.dorravo.notification.di

import ir.dorravo.di.CoreComponent
import ir.dorravo.lifecycle.di.LifecycleComponent
import ir.dorravo.notification.push.NotificationActionService
import ir.dorravo.notification.ui.PopupDialogActivity
import ir.dorravo.notification.ui.WebViewActivity

/** The notification module as registered with the SDK: it fills the fields of the module's screens. */
interface NotificationComponent {
    fun injectNotificationActionService(notificationActionService: NotificationActionService)
    fun injectPopupDialogActivity(popupDialogActivity: PopupDialogActivity)
    fun injectWebViewActivity(webViewActivity: WebViewActivity)
}

/** The components the module's providers take from, set when the module starts. */
internal object ComponentHolder {
    lateinit var lifecycleComponent: LifecycleComponent
    lateinit var coreComponent: CoreComponent
}
