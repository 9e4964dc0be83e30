package channel

import io.flutter.plugin.common.EventChannel

/** A screen-result stream: keeps the Dart side's sink while it listens, and hands it each result. */
class ResultSink : EventChannel.StreamHandler {
    private var sink: EventChannel.EventSink? = null

    override fun onListen(arguments: Any?, events: EventChannel.EventSink) {
        sink = events
    }

    override fun onCancel(arguments: Any?) {
        sink = null
    }

    /** Sends [result] to the listener, if one listens (else it is dropped). */
    fun success(result: Any?) {
        sink?.success(result)
    }
}
