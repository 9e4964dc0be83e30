/*
 * Wires system-state stream handlers and one method handler onto the engine's messenger at attach,
 * and unwires them at detach. Keyguard, relaunch and system-property calls are answered here;
 * every other method name goes to the bluetooth handler, which is started at attach and stopped at
 * detach. The activity field follows the activity bindings and is what keyguard dismissal needs.
 */
package ru.yandex.yx_platform_api

import android.app.Activity
import android.app.KeyguardManager
import android.content.Context
import android.net.ConnectivityManager
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * Registers the platform handlers: an event channel per stream and one method channel, all named
 * `ru.yandex.yx_platform_api/<name>` (names chosen here; see the README).
 */
class YxPlatformApiPlugin : FlutterPlugin, ActivityAware, MethodChannel.MethodCallHandler {
    private lateinit var context: Context
    private lateinit var bluetooth: BluetoothMethodHandler
    private var streams = emptyList<EventChannel>()
    private var methods: MethodChannel? = null
    /**
     * Null between onDetachedFromActivity and the next attach, including during configuration
     * changes.
     */
    private var activity: Activity? = null

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        context = binding.applicationContext
        val messenger = binding.binaryMessenger
        val connectivityManager = context.getSystemService(ConnectivityManager::class.java)
        bluetooth = BluetoothMethodHandler(context).apply { start() }
        // Each entry becomes a channel named PREFIX plus its key, e.g. screen_state gives
        // ru.yandex.yx_platform_api/screen_state. The channels are kept so detach can clear their
        // handlers.
        streams = mapOf(
            "airplane_mode" to AirplaneModeHandler(context),
            "ringer_mode" to RingerModeHandler(context),
            "screen_state" to ScreenStateHandler(context),
            "location_mode" to LocationModeStreamHandler(context),
            "interruption_filter" to InterruptionFilterStreamHandler(context),
            "car_connection" to CarConnectionStreamHandler(context),
            "connectivity" to ConnectivityStreamHandler(context, InternetConnectionManager(connectivityManager), connectivityManager),
            "events" to SharedEventStreamHandler(),
        ).map { (name, handler) -> EventChannel(messenger, "$PREFIX$name").apply { setStreamHandler(handler) } }
        methods = MethodChannel(messenger, "${PREFIX}methods").apply { setMethodCallHandler(this@YxPlatformApiPlugin) }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        streams.forEach { it.setStreamHandler(null) }
        methods?.setMethodCallHandler(null)
        bluetooth.stop()
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Dispatches by method name. The property methods require a key argument, and getBoolean
        // also needs defaultValue. All other names, unknown ones included, go to bluetooth.
        when (call.method) {
            "dismissKeyguard" -> {
                // Keyguard dismissal needs an activity; without one, the call is answered at once
                // with NO_ACTIVITY.
                val activity = activity ?: return result.error("NO_ACTIVITY", "No activity is attached", null)
                // The result is handed to KeyguardDismissHandler, so the answer to Dart is left to
                // it.
                activity.getSystemService(KeyguardManager::class.java).requestDismissKeyguard(activity, KeyguardDismissHandler(result))
            }
            "relaunchApp" -> result.success((activity ?: context).relaunchApp())
            "getProperty" -> result.success(SystemPropertyReader.getProperty(call.argument("key")!!))
            "getBoolean" -> result.success(SystemPropertyReader.getBoolean(call.argument("key")!!, call.argument("defaultValue")!!))
            "getBooleanOrNull" -> result.success(SystemPropertyReader.getBooleanOrNull(call.argument("key")!!))
            else -> bluetooth.handleMethodCall(call.method, result)
        }
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity
    }

    /**
     * A configuration change clears the activity until reattach, so dismissKeyguard in that gap
     * answers NO_ACTIVITY.
     */
    override fun onDetachedFromActivityForConfigChanges() = onDetachedFromActivity()

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) = onAttachedToActivity(binding)

    override fun onDetachedFromActivity() {
        activity = null
    }

    private companion object {
        const val PREFIX = "ru.yandex.yx_platform_api/"
    }
}
