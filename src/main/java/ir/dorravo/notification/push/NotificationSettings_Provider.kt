/*
 * Lazily creates a single NotificationSettings from the context and metrix storage providers on
 * the first get(), and returns that cached instance on every later call.
 */
package ir.dorravo.notification.push

import ir.dorravo.notification.di.Context_Provider
import ir.dorravo.notification.di.MetrixStorage_Provider
import ir.dorravo.utils.common.di.Provider

internal object NotificationSettings_Provider : Provider<NotificationSettings> {
    private lateinit var instance: NotificationSettings

    override fun get(): NotificationSettings {
        if (!this::instance.isInitialized) {
            instance = NotificationSettings(
                context = Context_Provider.get(),
                metrixStorage = MetrixStorage_Provider.get()
            )
        }
        return instance
    }
}
