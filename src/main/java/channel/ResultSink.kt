package channel

/** A screen-result stream: keeps the Dart side's sink while it listens, and hands it each result. */
class ResultSink : dg.c_2.d_2 {
    private var sink: dg.c_2.b_2? = null

    override fun onListen(arguments: Any?, events: dg.c_2.b_2) {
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
