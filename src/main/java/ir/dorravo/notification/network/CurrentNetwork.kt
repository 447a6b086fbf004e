/*
 * Holds the default network's listening flag, capabilities, availability and blocked state between
 * callback updates.
 */
package ir.dorravo.notification.network

import android.net.NetworkCapabilities

internal data class CurrentNetwork(
    val isListening: Boolean,
    var networkCapabilities: NetworkCapabilities?,
    var isAvailable: Boolean,
    var isBlocked: Boolean,
)
