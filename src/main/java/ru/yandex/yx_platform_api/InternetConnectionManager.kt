/*
 * Turns the system's view of the active network, or any given capabilities, into a four-key map.
 * When there is no active network, or no capabilities for it, a fixed disconnected map is returned
 * instead.
 */
package ru.yandex.yx_platform_api

import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/**
 * Describes a network as a map: "connected" (has internet), "validated", "metered" (null when
 * disconnected) and "transport" (wifi, cellular, ethernet, vpn, bluetooth or other; none when
 * disconnected).
 */
class InternetConnectionManager(private val connectivityManager: ConnectivityManager) {
    fun currentConnectionState(): Map<String, Any?> =
        connectivityManager.activeNetwork?.let(connectivityManager::getNetworkCapabilities)?.let(::connectionStateOf)
            ?: disconnectedState()

    /**
     * Metered is true unless the network claims NOT_METERED. Transport is the first of TRANSPORTS
     * the network has, in map order: a network with both wifi and vpn reports wifi, and one with
     * none of them reports other.
     */
    fun connectionStateOf(capabilities: NetworkCapabilities): Map<String, Any?> = mapOf(
        "connected" to capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET),
        "validated" to capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED),
        "metered" to !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED),
        "transport" to (TRANSPORTS.entries.firstOrNull { capabilities.hasTransport(it.key) }?.value ?: "other"),
    )

    companion object {
        private val TRANSPORTS = mapOf(
            NetworkCapabilities.TRANSPORT_WIFI to "wifi",
            NetworkCapabilities.TRANSPORT_CELLULAR to "cellular",
            NetworkCapabilities.TRANSPORT_ETHERNET to "ethernet",
            NetworkCapabilities.TRANSPORT_VPN to "vpn",
            NetworkCapabilities.TRANSPORT_BLUETOOTH to "bluetooth",
        )

        fun disconnectedState(): Map<String, Any?> =
            mapOf("connected" to false, "validated" to false, "metered" to null, "transport" to "none")
    }
}
