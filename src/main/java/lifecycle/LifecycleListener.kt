package lifecycle

/** Told when the host activity starts and stops. */
interface LifecycleListener {
    fun onStart()
    fun onStop()
}
