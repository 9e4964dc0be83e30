/*
 * Publishes the device's connectivity as a Connected or Disconnected status to collectors of
 * statusFlow. A coroutine in the activity's scope watches the subscriber count. When the count
 * turns positive, it registers a network callback and emits the current status. When the count
 * drops to zero, it unregisters the callback. Each callback event re-reads the
 * ConnectivityManager, so the emitted status reflects the manager's answer, not the kind of event.
 */
package com.yandex.passport.internal.ui.bouncer.model

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import com.yandex.passport.common.coroutine.CoroutineScopes
import com.yandex.passport.logging.LogLevel
import com.yandex.passport.logging.Logger
import com.yandex.passport.sloth.ui.NetworkStatus
import com.yandex.passport.sloth.ui.NetworkStatusProvider
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

internal class SlothNetworkStatus(
    private val activity: Activity,
    private val coroutineScopes: CoroutineScopes
) : NetworkStatusProvider {

    /**
     * The single replayed value gives each new collector the latest status without waiting for a
     * network event.
     */
    private val mutableStatus = MutableSharedFlow<NetworkStatus>(replay = 1)
    override val statusFlow: SharedFlow<NetworkStatus> = mutableStatus.asSharedFlow()

    private val networkCallback = NetworkStatusCallback()
    private val connectivityManager = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    private val networkRequest = NetworkRequest.Builder().build()

    init {
        // The network callback is registered only while the status flow has subscribers.
        val onSubscription = mutableStatus.subscriptionCount
        coroutineScopes.scopeFor(activity).launch {
            // Only this collector reads or writes the flag, so it records whether the callback is
            // currently registered.
            var isSubscribed = false
            onSubscription.collect {
                if (it > 0) {
                    // A further subscriber finds the callback registered already.
                    if (isSubscribed) return@collect
                    if (Logger.isEnabled()) {
                        Logger.log(LogLevel.DEBUG, null, " networkStatus.onSubscription")
                    }
                    isSubscribed = true
                    connectivityManager.registerNetworkCallback(networkRequest, networkCallback)
                    // Emitted right after registering, so the first collector gets a status even
                    // if no callback fires.
                    mutableStatus.tryEmit(currentStatus())
                } else {
                    if (Logger.isEnabled()) {
                        Logger.log(LogLevel.DEBUG, null, "networkStatus.onCompletion $isSubscribed")
                    }
                    // subscriptionCount starts at 0, so the first value collected lands here
                    // before any registration; the flag keeps that case from unregistering.
                    if (isSubscribed) {
                        isSubscribed = false
                        connectivityManager.unregisterNetworkCallback(networkCallback)
                    }
                }
            }
        }
    }

    private fun emitIsConnected() {
        // The callback methods cannot suspend, so each event launches a coroutine to run the
        // suspending emit.
        coroutineScopes.scopeFor(activity).launch {
            mutableStatus.emit(currentStatus())
        }
    }

    private fun currentStatus(): NetworkStatus {
        // With no active network, activeNetworkInfo is null, which counts as false and maps to
        // Disconnected.
        return (connectivityManager.activeNetworkInfo?.isConnected ?: false).toStatus()
    }

    private fun Boolean.toStatus(): NetworkStatus = when (this) {
        true -> NetworkStatus.Connected
        false -> NetworkStatus.Disconnected
    }

    private inner class NetworkStatusCallback : ConnectivityManager.NetworkCallback() {

        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            emitIsConnected()
        }

        override fun onLost(network: Network) {
            super.onLost(network)
            emitIsConnected()
        }

        override fun onUnavailable() {
            super.onUnavailable()
            emitIsConnected()
        }
    }
}
