/*
 * Serves as NetworkMonitor's lazy initializer, building a callback bound to that monitor.
 */
package ir.dorravo.notification.network

internal class NetworkCallbackFactory(val monitor: NetworkMonitor) : () -> NetworkStateCallback {

    override fun invoke(): NetworkStateCallback =
        NetworkStateCallback(monitor)

}
