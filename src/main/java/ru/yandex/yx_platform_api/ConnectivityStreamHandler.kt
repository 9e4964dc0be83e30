/*
 * Streams network connectivity state to a Flutter event channel. onListen stores the sink and
 * registers a default-network callback. That callback's available, lost and capabilities-changed
 * events become state maps from InternetConnectionManager and are posted to the main thread.
 * onCancel unregisters the callback. The class is also a broadcast receiver, and its onReceive
 * sends the current state straight to the sink. Events reach Flutter only after onListen, since
 * the sink is null until then.
 */
package ru.yandex.yx_platform_api

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Handler
import android.os.Looper
import io.flutter.plugin.common.EventChannel.EventSink
import io.flutter.plugin.common.EventChannel.StreamHandler

class ConnectivityStreamHandler(
    private val context: Context,
    private val internetConnectionManager: InternetConnectionManager,
    private val connectivityManager: ConnectivityManager
) : BroadcastReceiver(), StreamHandler {
    private var eventSink: EventSink? = null
    private var networkCallback: ConnectivityManager.NetworkCallback? = null
    /**
     * Bound to the main looper so that notifyListeners can move events from whatever thread the
     * network callback runs on.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())

    // Events are delivered on the main thread
    private fun notifyListeners(networkInfo: Map<String, Any?>) {
        // With no sink attached the event is dropped; otherwise the sink captured here is used
        // when the posted block runs.
        eventSink?.let { sink ->
            handler.post {
                sink.success(networkInfo)
            }
        }
    }

    override fun onCancel(arguments: Any?) {
        networkCallback?.let { callback ->
            connectivityManager.unregisterNetworkCallback(callback)
            // Cleared so that a repeated onCancel does not unregister the same callback twice.
            networkCallback = null
        }
    }

    private fun createNetworkCallbackHandler(): ConnectivityManager.NetworkCallback {
        return object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                notifyListeners(internetConnectionManager.currentConnectionState())
            }

            override fun onLost(network: Network) {
                // A lost network has no capabilities left to inspect, so a fixed disconnected map
                // is sent instead of querying the current state.
                val lostEventMap = InternetConnectionManager.disconnectedState()
                notifyListeners(lostEventMap)
            }

            override fun onCapabilitiesChanged(
                network: Network,
                networkCapabilities: NetworkCapabilities
            ) {
                notifyListeners(
                    internetConnectionManager.connectionStateOf(
                        networkCapabilities
                    )
                )
            }
        }
    }

    override fun onListen(arguments: Any?, events: EventSink?) {
        eventSink = events
        val networkCallback = createNetworkCallbackHandler()
        // Only the system's default network is tracked, so a switch from Wi-Fi to cellular arrives
        // as events for the new default network.
        connectivityManager.registerDefaultNetworkCallback(networkCallback)
        this.networkCallback = networkCallback
    }

    override fun onReceive(context: Context, intent: Intent) {
        // Unlike the callback events, this is not posted through the handler, so it reaches the
        // sink on the thread that delivers the broadcast.
        eventSink?.success(internetConnectionManager.currentConnectionState())
    }
}
