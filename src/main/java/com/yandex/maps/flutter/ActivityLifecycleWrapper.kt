/*
 * Relays the host activity's start and stop events to registered listeners for a Flutter plugin.
 * On attach, or reattach after a configuration change, it fetches the activity Lifecycle and
 * observes it. On detach it stops observing and drops the reference. Listeners are called in the
 * order they were added.
 */
package com.yandex.maps.flutter

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.embedding.engine.plugins.lifecycle.FlutterLifecycleAdapter
import lifecycle.LifecycleListener

class ActivityLifecycleWrapper : ActivityAware, LifecycleObserver {
    /**
     * A listener equal to one already in the set is not added again, and nothing here removes
     * listeners.
     */
    private val listeners = LinkedHashSet<LifecycleListener>()
    private var lifecycle: Lifecycle? = null

    val isStarted: Boolean
        get() = lifecycle?.currentState?.isAtLeast(Lifecycle.State.STARTED) == true

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        lifecycle = FlutterLifecycleAdapter.getActivityLifecycle(binding)
        lifecycle?.addObserver(this)
    }

    override fun onDetachedFromActivity() {
        lifecycle?.removeObserver(this)
        lifecycle = null
    }

    override fun onDetachedFromActivityForConfigChanges() {
        onDetachedFromActivity()
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        onAttachedToActivity(binding)
    }

    /**
     * The Lifecycle library calls this through the annotation, only while this object is
     * registered as an observer.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private fun onStart() {
        listeners.forEach { it.onStart() }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private fun onStop() {
        listeners.forEach { it.onStop() }
    }

    fun addListener(listener: LifecycleListener) {
        listeners.add(listener)
    }
}
