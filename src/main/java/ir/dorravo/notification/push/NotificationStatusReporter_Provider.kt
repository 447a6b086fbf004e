/*
 * Lazily creates a single NotificationStatusReporter from the message sender and error handler
 * providers on the first get(), and returns that cached instance on every later call.
 */
package ir.dorravo.notification.push

import ir.dorravo.notification.messaging.MessageSender_Provider
import ir.dorravo.utils.common.di.Provider

internal object NotificationStatusReporter_Provider : Provider<NotificationStatusReporter> {
    private lateinit var instance: NotificationStatusReporter

    override fun get(): NotificationStatusReporter {
        if (!this::instance.isInitialized) {
            instance = NotificationStatusReporter(
                messageSender = MessageSender_Provider.get(),
                errorHandler = NotificationErrorHandler_Provider.get()
            )
        }
        return instance
    }
}
