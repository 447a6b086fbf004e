/*
 * Returns the Context held by ComponentHolder's core component, fetched anew on each get.
 */
package ir.dorravo.notification.di

import android.content.Context
import ir.dorravo.utils.common.di.Provider

internal object Context_Provider : Provider<Context> {
    override fun get(): Context {
        return ComponentHolder.coreComponent.context()
    }
}
