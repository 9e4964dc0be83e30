/*
 * Checks that the lifecycle wrapper exposed by MapsPlugin follows MainActivity. isStarted turns
 * true after start, and false again by destroy. A listener added before start hears exactly one
 * start and one stop.
 */
package com.yandex.maps.flutter

import com.lorverel.app.MainActivity
import lifecycle.LifecycleListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MapsPluginTest {
    @Test
    fun listenersFollowTheActivityStartAndStop() {
        // Only create() runs here, so the listener is attached and isStarted is checked as false
        // before the activity starts.
        val activity = Robolectric.buildActivity(MainActivity::class.java).create()
        val wrapper = (activity.get().flutterEngine.plugins.get(MapsPlugin::class.java) as MapsPlugin).lifecycleWrapper
        val events = mutableListOf<String>()
        wrapper.addListener(object : LifecycleListener {
            override fun onStart() { events += "start" }
            override fun onStop() { events += "stop" }
        })
        assertFalse(wrapper.isStarted)
        activity.start().resume()
        assertTrue(wrapper.isStarted)
        activity.pause().stop()
        // Attached once, by the registrant MainActivity's configureFlutterEngine() runs: one call per event.
        assertEquals(listOf("start", "stop"), events)
        activity.destroy()
        assertFalse(wrapper.isStarted)
    }
}
