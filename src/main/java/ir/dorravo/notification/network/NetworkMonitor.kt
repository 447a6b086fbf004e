/*
 * Registers a default-network callback once and re-checks the network each time that callback
 * reports a change. A network passes when it is available, not blocked, has validated internet
 * access, and uses Wi-Fi, VPN, cellular or Ethernet. When the passing network is a VPN, a
 * RefreshFcmTokenAction is handed to cpuExecutor. startListening replaces the shared
 * CurrentNetwork object. After that, NetworkStateCallback updates its fields one at a time and
 * calls evaluateNetwork after each change.
 */
package ir.dorravo.notification.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import ir.dorravo.internal.MetrixInternals
import ir.dorravo.internal.cpuExecutor
import ir.dorravo.notification.di.NotificationComponent
import ir.dorravo.notification.internal.NotificationException

internal class NetworkMonitor(context: Context) {
    private val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    /**
     * The callback is built by the factory only on first use, which happens inside startListening.
     */
    private val networkCallbackLazy = lazy(NetworkCallbackFactory(this))
    var currentNetwork = CurrentNetwork(false, null, false, false)

    fun startListening() {
        if (currentNetwork.isListening)
            return

        // A fresh snapshot clears availability, capabilities and the blocked flag before any
        // callback arrives, and its true listening flag makes later startListening calls return
        // early.
        currentNetwork = CurrentNetwork(true, null, false, false)
        connectivityManager.registerDefaultNetworkCallback(networkCallbackLazy.value)
    }

    internal fun evaluateNetwork() {
        // Nothing is checked until listening has started, the network is available and it is not
        // blocked.
        if (!currentNetwork.isListening || !currentNetwork.isAvailable || currentNetwork.isBlocked) return

        val networkCapabilities = currentNetwork.networkCapabilities
        // Null capabilities pass this check, because each safe call yields null rather than false;
        // they then fail the transport test below, so nothing runs.
        if (networkCapabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == false ||
            networkCapabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) == false
        )
            return

        if (
            networkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true ||
            networkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) == true ||
            networkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true ||
            networkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) == true
        ) {
            // Of the four accepted transports, only a VPN leads to a token refresh. Without a
            // registered NotificationComponent, this throws NotificationException.
            if (currentNetwork.networkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) == true) {
                MetrixInternals.getComponent(NotificationComponent::class.java)?.apply {
                    cpuExecutor(RefreshFcmTokenAction(this))
                } ?: throw NotificationException("Component not found")
            }
        }
    }
}
