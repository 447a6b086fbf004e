/*
 * Returns the user ID provider from ComponentHolder's core component on every get call.
 */
package ir.dorravo.notification.di

import ir.dorravo.UserIdProvider
import ir.dorravo.utils.common.di.Provider

internal object UserIdProvider_Provider : Provider<UserIdProvider> {
    override fun get(): UserIdProvider {
        return ComponentHolder.coreComponent.userIdProvider()
    }
}
