/*
 * Holds one lazily created PostOffice, built with the Moshi from MetrixMoshi_Provider when get()
 * first runs and reused afterwards.
 */
package ir.dorravo.notification.messaging

import ir.dorravo.notification.di.MetrixMoshi_Provider
import ir.dorravo.utils.common.di.Provider

internal object PostOffice_Provider : Provider<PostOffice> {
    private lateinit var instance: PostOffice
    override fun get(): PostOffice {
        if (!::instance.isInitialized) {
            instance = PostOffice(MetrixMoshi_Provider.get())
        }
        return instance
    }
}
