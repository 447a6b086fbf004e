/*
 * Caches one GatewayClient, building it on the first get() from the Moshi instance returned by
 * MetrixMoshi_Provider and returning that same client afterwards.
 */
package ir.dorravo.notification.network

import ir.dorravo.notification.di.MetrixMoshi_Provider
import ir.dorravo.utils.common.di.Provider

internal object NetworkCourier_Provider : Provider<GatewayClient> {
    private var instance: GatewayClient? = null

    override fun get(): GatewayClient =
        instance ?: GatewayClient(MetrixMoshi_Provider.get()).also { instance = it }
}
