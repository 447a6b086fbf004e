/*
 * Receives default-network events from ConnectivityManager and writes each one into the monitor's
 * CurrentNetwork, then has the monitor re-evaluate. This object writes to the snapshot that exists
 * when an event arrives, so it must not be replaced while listening.
 */
package ir.dorravo.notification.network

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities

internal class NetworkStateCallback(val monitor: NetworkMonitor) : ConnectivityManager.NetworkCallback() {
    override fun onAvailable(network: Network) {
        monitor.currentNetwork.isAvailable = true
        monitor.evaluateNetwork()
    }

    override fun onBlockedStatusChanged(network: Network, blocked: Boolean) {
        monitor.currentNetwork.isBlocked = blocked
        monitor.evaluateNetwork()
    }

    /**
     * The capabilities are stored as they arrive, and evaluation reads them from the snapshot.
     */
    override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
        monitor.currentNetwork.networkCapabilities = networkCapabilities
        monitor.evaluateNetwork()
    }

    /**
     * Clearing capabilities here means a later onAvailable alone cannot pass evaluation until
     * onCapabilitiesChanged supplies them again.
     */
    override fun onLost(network: Network) {
        monitor.currentNetwork.isAvailable = false
        monitor.currentNetwork.networkCapabilities = null
        monitor.evaluateNetwork()
    }

    override fun onUnavailable() {
        monitor.currentNetwork.isAvailable = false
        monitor.currentNetwork.networkCapabilities = null
        monitor.evaluateNetwork()
    }
}
