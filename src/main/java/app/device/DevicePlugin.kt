/*
 * Registers three platform channels when the Flutter engine attaches, and unregisters them by name
 * when it detaches. One handler object serves both the histogram method channel and the CPU event
 * stream. The info channel answers hardware and performance requests directly and replies to
 * identifier requests later, from the StartupParams callback.
 */
package app.device

import io.appmetrica.analytics.StartupParams
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel

/**
 * Joins the device handlers to Flutter: histograms (methods) and the CPU stream of this process
 * (events), and the device's hardware, performance and identifiers. Channel names are chosen here.
 */
class DevicePlugin : FlutterPlugin {

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        val context = binding.applicationContext
        // The histogram handler is given this application's process name.
        val histograms = HistogramChannelHandler(PulseHistogramHandler(context.applicationInfo.processName))
        MethodChannel(binding.binaryMessenger, HISTOGRAMS).setMethodCallHandler(histograms::handleMethodCall)
        EventChannel(binding.binaryMessenger, CPU).setStreamHandler(histograms)
        // Hardware params are read again on each performance request. getIdentifiers replies only
        // when StartupParams calls back, so the result object is used after this lambda has
        // returned.
        MethodChannel(binding.binaryMessenger, INFO).setMethodCallHandler { call, result ->
            when (call.method) {
                "getHardwareParams" -> result.success(HardwareInfoProvider.readHardwareParams(context).toMap())
                "getPerformanceInfo" -> result.success(
                    HardwareInfoProvider.getPerformanceInfo(HardwareInfoProvider.readHardwareParams(context), context).toMap()
                )
                "getIdentifiers" -> StartupParams.request(context) { result.success(it.toParamsMap()) }
                else -> result.notImplemented()
            }
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // A null message handler on each name unregisters the method and event handlers alike.
        // Every channel name registered in onAttachedToEngine must appear in this list.
        listOf(HISTOGRAMS, CPU, INFO).forEach { binding.binaryMessenger.setMessageHandler(it, null) }
    }

    companion object {
        const val HISTOGRAMS = "app.device/histograms"
        const val CPU = "app.device/cpu"
        const val INFO = "app.device/info"
    }
}
