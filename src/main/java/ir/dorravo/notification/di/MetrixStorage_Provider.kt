/*
 * Fetches the storage object from ComponentHolder's core component on each get, with no local
 * caching.
 */
package ir.dorravo.notification.di

import ir.dorravo.internal.MetrixStorage
import ir.dorravo.utils.common.di.Provider

internal object MetrixStorage_Provider : Provider<MetrixStorage> {
    override fun get(): MetrixStorage {
        return ComponentHolder.coreComponent.metrixStorage()
    }
}
