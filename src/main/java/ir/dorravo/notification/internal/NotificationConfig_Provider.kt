/*
 * Lazily builds one NotificationConfig backed by the private "notification_config_store"
 * preferences file and returns that same instance on later calls.
 */
package ir.dorravo.notification.internal

import android.content.Context
import ir.dorravo.notification.di.Context_Provider
import ir.dorravo.notification.di.MetrixMoshi_Provider
import ir.dorravo.utils.common.di.Provider

internal object NotificationConfig_Provider : Provider<NotificationConfig> {
    private lateinit var instance: NotificationConfig

    override fun get(): NotificationConfig {
        // Context and Moshi are fetched from their providers only on the first call.
        if (!::instance.isInitialized) {
            val context = Context_Provider.get()
            val moshi = MetrixMoshi_Provider.get()
            instance = NotificationConfig(
                context.getSharedPreferences("notification_config_store", Context.MODE_PRIVATE), moshi
            )
        }
        return instance
    }
}
