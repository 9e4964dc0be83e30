/*
 * Starts MainActivity under Robolectric and drives DevicePlugin through the engine's Dart
 * executor, as the Dart side would, checking replies as envelope lists. It covers histogram
 * creation, recording and errors; the CPU event stream with pulse histograms over simulated time;
 * and the key sets of the info maps.
 */
package app.device

import android.os.Looper
import com.lorverel.app.MainActivity
import com.yandex.pulse.histogram.Histograms
import io.flutter.embedding.engine.dart.DartExecutor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import screens.WithScreens
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DevicePluginTest : WithScreens() {
    private val dart: DartExecutor = build(MainActivity::class.java).setup().get().flutterEngine.dartExecutor

    /**
     * The reply starts as a string, so if no reply arrives before invokeMethod returns, the cast
     * to a list fails. The tests thus rely on synchronous replies.
     */
    private fun call(method: String, args: Map<String, Any?> = emptyMap(), channel: String = DevicePlugin.HISTOGRAMS): List<*>? {
        var reply: Any? = "none"
        dart.invokeMethod(channel, method, args) { reply = it }
        return reply as List<*>?
    }

    private fun samples(name: String) = Histograms.find(name)?.samples

    @Test
    fun histogramsRecordWhatDartAdds() {
        val ok = listOf("success", null)
        assertEquals(ok, call("createHistogram", mapOf("name" to "h.count", "type" to "count")))
        assertEquals(ok, call("createHistogram", mapOf("name" to "h.time", "type" to "times")))
        assertEquals(ok, call("createHistogram", mapOf("name" to "h.linear", "type" to "linearCount", "min" to 1, "max" to 9, "numBuckets" to 3)))
        assertEquals(ok, call("createHistogram", mapOf("name" to "h.bool", "type" to "boolean")))
        // Adding value 4 with count 2 records two samples of 4. Below, 3 seconds is recorded as
        // 3000 ms, and true as 1.
        call("addCount", mapOf("name" to "h.count", "value" to 4, "count" to 2))
        call("addTime", mapOf("name" to "h.time", "duration" to 3L, "timeUnit" to "SECONDS"))
        call("addSampleValue", mapOf("name" to "h.linear", "value" to 7))
        call("addBoolean", mapOf("name" to "h.bool", "value" to true))
        assertEquals(listOf(4L, 4L), samples("h.count"))
        assertEquals(listOf(3000L), samples("h.time"))
        assertEquals(listOf(7L) to "linear 1..9/3", samples("h.linear") to Histograms.find("h.linear")!!.kind)
        assertEquals(listOf(1L), samples("h.bool"))

        // An error envelope holds the status at index 0 and, as the assertions show, the exception
        // class name at index 3.
        fun error(reply: List<*>?) = reply!![0] to reply[3]
        assertEquals("error" to "java.lang.IllegalStateException", error(call("addSampleValue", mapOf("name" to "h.none", "value" to 1))))
        assertEquals("error" to "java.lang.IllegalArgumentException", error(call("addBoolean", mapOf("name" to "h.bool"))))
        assertEquals("error" to "java.lang.IllegalArgumentException", error(call("createHistogram", mapOf("name" to "h.x"))))
        assertEquals("error" to "java.lang.IllegalArgumentException", error(call("createHistogram", mapOf("name" to "h.x", "type" to "custom", "min" to 1))))
        // An unknown histogram type and an unknown method name both end in NoSuchElementException,
        // and none of the failed creations registers h.x.
        assertEquals("error" to "java.util.NoSuchElementException", error(call("createHistogram", mapOf("name" to "h.x", "type" to "bars"))))
        assertEquals("error" to "java.util.NoSuchElementException", error(call("reset")))
        assertNull(Histograms.find("h.x"))
    }

    @Test
    fun cpuEventsAndPulseHistogramsOfThisProcessComeUntilCancelledAndStopped() {
        val events = mutableListOf<Any?>()
        dart.listen(DevicePlugin.CPU, null, { events += it }) {}
        call("runPulseDataHistogram", mapOf("name" to "p", "isForeground" to true))
        val looper = shadowOf(Looper.getMainLooper())
        // Three minutes of main-looper time let the pulse histogram and CPU events run. Events are
        // matched by the histogram_name in each event's value map.
        looper.idleFor(Duration.ofMinutes(3))
        assertEquals(setOf("Cpu.ProcessMain.Undefined"), events.map { ((it as List<*>)[1] as Map<*, *>)["histogram_name"] }.toSet())
        // The event count and the sample count of Cpu.ProcessMain.p are captured here. After
        // cancel, stop and three more minutes, both must stay unchanged.
        val recorded = events.size to samples("Cpu.ProcessMain.p")!!.size

        dart.cancel(DevicePlugin.CPU, null) {}
        assertEquals(listOf("success", null), call("stopPulseDataHistogram", mapOf("name" to "p")))
        looper.idleFor(Duration.ofMinutes(3))
        assertEquals(recorded, events.size to samples("Cpu.ProcessMain.p")!!.size)
    }

    @Test
    fun infoMapsAnswerWithTheirKeys() {
        fun keys(method: String) = (call(method, channel = DevicePlugin.INFO)!![1] as Map<*, *>).keys
        assertEquals(setOf("cpu_count", "max_freq", "tick_per_sec", "ram_bytes", "memory_class", "refresh_rate"), keys("getHardwareParams"))
        assertEquals(setOf("android_perf_class", "perf_class"), keys("getPerformanceInfo"))
        assertEquals(
            setOf("yandex_mobile_metrica_uuid", "yandex_mobile_metrica_device_id", "appmetrica_device_id_hash",
                "yandex_mobile_metrica_report_ad_url", "yandex_mobile_metrica_get_ad_url"),
            keys("getIdentifiers"),
        )
        // getBattery gets a null reply, as for a method the channel does not implement.
        assertNull(call("getBattery", channel = DevicePlugin.INFO))
    }
}
