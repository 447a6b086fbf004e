/*
 * Creates the message API once per client, from the gateway base URL and the given Moshi instance
 * used for conversion.
 */
package ir.dorravo.notification.network

import ir.dorravo.internal.MetrixMoshi
import ir.dorravo.network.ServiceGenerator

internal class GatewayClient(moshi: MetrixMoshi) {
    val messageApi: MessageApi =
        ServiceGenerator.createService("https://gateway.notifications.example/", MessageApi::class.java, moshi)

}
