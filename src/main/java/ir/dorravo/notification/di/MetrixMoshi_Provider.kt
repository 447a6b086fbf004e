/*
 * Resolves the MetrixMoshi instance from ComponentHolder's core component each time get is called.
 */
package ir.dorravo.notification.di

import ir.dorravo.internal.MetrixMoshi
import ir.dorravo.utils.common.di.Provider

internal object MetrixMoshi_Provider : Provider<MetrixMoshi> {
    override fun get(): MetrixMoshi {
        return ComponentHolder.coreComponent.metrixMoshi()
    }
}
