/*
 * Lazily creates a single MessageDispatcher wired from the other providers and returns it on every
 * later call.
 */
package ir.dorravo.notification.messages

import ir.dorravo.notification.inapp.InAppMessageControllerFactory_Provider
import ir.dorravo.notification.internal.NotificationConfig_Provider
import ir.dorravo.notification.messaging.MessageSender_Provider
import ir.dorravo.notification.messaging.PostOffice_Provider
import ir.dorravo.notification.push.NotificationController_Provider
import ir.dorravo.notification.push.NotificationStatusReporter_Provider
import ir.dorravo.utils.common.di.Provider

internal object MessageDispatcher_Provider : Provider<MessageDispatcher> {
    private lateinit var instance: MessageDispatcher

    override fun get(): MessageDispatcher {
        // Each dependency provider is called only on the first get. The in-app factory's create
        // then runs once inside the dispatcher's constructor, so every later call shares the same
        // controller.
        if (!::instance.isInitialized) {
            instance = MessageDispatcher(
                postOffice = PostOffice_Provider.get(),
                messageSender = MessageSender_Provider.get(),
                notificationConfig = NotificationConfig_Provider.get(),
                notificationCtrl = NotificationController_Provider.get(),
                notificationStatusReporter = NotificationStatusReporter_Provider.get(),
                inAppMessageCtrlFactory = InAppMessageControllerFactory_Provider.get()
            )
        }
        return instance
    }
}
