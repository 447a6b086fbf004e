/*
 * Supplies the app lifecycle notifier by asking ComponentHolder's lifecycle component on every
 * get, with no caching here.
 */
package ir.dorravo.notification.di

import ir.dorravo.lifecycle.AppLifecycleNotifier
import ir.dorravo.utils.common.di.Provider

internal object AppLifecycleNotifier_Provider : Provider<AppLifecycleNotifier> {
    override fun get(): AppLifecycleNotifier {
        return ComponentHolder.lifecycleComponent.lifecycleNotifier()
    }
}
