/*
 * Declares what the plugin needs from a provider: a method-call handler, two event-stream handlers
 * for screen outcomes, activity binding updates and cancel for teardown.
 */
package passport.provider

import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel

interface NativeProvider {
    fun cancel()
    val methodCallHandler: MethodChannel.MethodCallHandler
    val loginResultSink: EventChannel.StreamHandler
    val bindPhoneResultSink: EventChannel.StreamHandler
    fun setActivityHost(activityHost: ActivityPluginBinding?)
}
