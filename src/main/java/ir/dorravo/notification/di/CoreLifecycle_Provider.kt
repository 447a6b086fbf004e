/*
 * Hands out the core lifecycle by querying ComponentHolder's core component on every get call.
 */
package ir.dorravo.notification.di

import ir.dorravo.internal.CoreLifecycle
import ir.dorravo.utils.common.di.Provider

internal object CoreLifecycle_Provider : Provider<CoreLifecycle> {
    override fun get(): CoreLifecycle {
        return ComponentHolder.coreComponent.coreLifecycle()
    }
}
