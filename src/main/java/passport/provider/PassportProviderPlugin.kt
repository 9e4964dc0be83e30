/*
 * Registers the sign-in provider on three Flutter channels when the engine attaches, and
 * unregisters it when the engine detaches. In between, the activity bindings pass the current
 * activity to the provider as its host, or null while none is attached. A new provider is created
 * at each engine attach and cancelled at detach.
 */
package passport.provider

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel

/**
 * Joins the sign-in bridge to Flutter: its method calls and the two screen-result streams, named
 * `passport.provider/<name>` (names chosen here; see the README), and the activity that starts the
 * screens and gets their results.
 */
class PassportProviderPlugin : FlutterPlugin, ActivityAware {
    /**
     * Null before engine attach and after detach, so the activity callbacks do nothing then.
     */
    private var provider: NativeProvider? = null

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        val provider = NativePassportProviderImpl.create(binding.applicationContext).also { provider = it }
        MethodChannel(binding.binaryMessenger, METHODS).setMethodCallHandler(provider.methodCallHandler)
        EventChannel(binding.binaryMessenger, LOGIN_RESULT).setStreamHandler(provider.loginResultSink)
        EventChannel(binding.binaryMessenger, BIND_PHONE_RESULT).setStreamHandler(provider.bindPhoneResultSink)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Clearing the messenger's handler under each channel name removes what the attach step
        // installed. It runs before cancel, so the channels stop routing to the provider first.
        listOf(METHODS, LOGIN_RESULT, BIND_PHONE_RESULT).forEach { binding.binaryMessenger.setMessageHandler(it, null) }
        provider?.cancel()
        provider = null
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        provider?.setActivityHost(binding)
    }

    override fun onDetachedFromActivityForConfigChanges() = onDetachedFromActivity()

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) = onAttachedToActivity(binding)

    override fun onDetachedFromActivity() {
        provider?.setActivityHost(null)
    }

    companion object {
        const val METHODS = "passport.provider/methods"
        const val LOGIN_RESULT = "passport.provider/login_result"
        const val BIND_PHONE_RESULT = "passport.provider/bind_phone_result"
    }
}
