/*
 * Builds new action dependencies from the module's Moshi and context on each get, with no caching.
 */
package ir.dorravo.notification.actions

import ir.dorravo.notification.di.Context_Provider
import ir.dorravo.notification.di.MetrixMoshi_Provider
import ir.dorravo.utils.common.di.Provider

internal object ActionContextFactory_Provider : Provider<ActionDependencies> {
    override fun get() = ActionDependencies(MetrixMoshi_Provider.get(), Context_Provider.get())
}

class ActionException : Exception("The notification component is not available")
