/*
 * Lazily creates a single NotificationInteractionReporter on the first get() and returns that same
 * object after that, taking the sender, settings, metrix storage and notification storage from
 * their own providers.
 */
package ir.dorravo.notification.push

import ir.dorravo.notification.di.MetrixStorage_Provider
import ir.dorravo.notification.messaging.MessageSender_Provider
import ir.dorravo.utils.common.di.Provider

internal object NotificationInteractionReporter_Provider : Provider<NotificationInteractionReporter> {
    private lateinit var instance: NotificationInteractionReporter

    override fun get(): NotificationInteractionReporter {
        // The dependency providers are called only inside this branch, so they are first touched
        // on the first get().
        if (!this::instance.isInitialized) {
            instance = NotificationInteractionReporter(
                messageSender = MessageSender_Provider.get(),
                notificationSettings = NotificationSettings_Provider.get(),
                metrixStorage = MetrixStorage_Provider.get(),
                storage = NotificationStorage_Provider.get()
            )
        }
        return instance
    }
}
