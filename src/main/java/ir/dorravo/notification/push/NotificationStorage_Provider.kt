/*
 * Lazily creates a single NotificationStorage from the application info helper and metrix storage
 * providers on the first get(), and returns that cached instance on every later call.
 */
package ir.dorravo.notification.push

import ir.dorravo.notification.di.MetrixStorage_Provider
import ir.dorravo.utils.common.ApplicationInfoHelper_Provider
import ir.dorravo.utils.common.di.Provider

internal object NotificationStorage_Provider : Provider<NotificationStorage> {
    private lateinit var instance: NotificationStorage

    override fun get(): NotificationStorage {
        if (!this::instance.isInitialized) {
            instance = NotificationStorage(
                appHelper = ApplicationInfoHelper_Provider.get(),
                metrixStorage = MetrixStorage_Provider.get()
            )
        }
        return instance
    }
}
