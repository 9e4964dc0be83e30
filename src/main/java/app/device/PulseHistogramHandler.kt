package app.device

import com.yandex.pulse.PulseService

import io.flutter.plugin.common.EventChannel.EventSink
import io.flutter.plugin.common.EventChannel.StreamHandler
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel.Result

/**
 * Histograms are keyed by name, at most one per name. A single event listener is held at a time.
 */
class PulseHistogramHandler(private val processName: String) : StreamHandler {
  private val histograms: MutableMap<String, ye.c_2> = mutableMapOf()
  private var activeListener: ye.c_2? = null

  fun createHistogram(call: MethodCall, result: Result) {
    val name = call.argument<String>("name")
      ?: throw IllegalArgumentException("you must provide name string to create histogram")
    val foreground = call.argument<Boolean>("isForeground")
      ?: throw IllegalArgumentException("you must provide foreground state")
    // Creating an existing name again does nothing, so the first foreground flag is kept.
    if (!histograms.containsKey(name)) {
      ProcessCpuReporter(name, processName, foreground).also {
        histograms[name] = it
        PulseService.getMeasurementRegistrant().b(it)
      }
    }
    result.success(null)
  }

  fun removeHistogram(call: MethodCall, result: Result) {
    val name = call.argument<String>("name")
      ?: throw IllegalArgumentException("you must provide name string to create histogram")
    // Unknown names are ignored, and success is still returned.
    histograms.remove(name)?.let {
      PulseService.getMeasurementRegistrant().a(it)
    }
    result.success(null)
  }

  override fun onCancel(arguments: Any?) {
    activeListener?.run {
      PulseService.getMeasurementRegistrant().a(this)
    }
    // Cleared so that a repeated cancel has no listener to pass on.
    activeListener = null
  }

  override fun onListen(arguments: Any?, eventsSink: EventSink) {
    val listener = object : ye.c_2 {
      override fun a(
        process: String?,
        previousIdleTime: Long,
        previousTotalTime: Long,
        idleTime: Long,
        totalTime: Long,
        nullableState: ye.g_2?
      ) {
        // Events for any other process are dropped.
        if (process != processName) {
          return
        }
        if (nullableState?.b == true) {
          return
        }
        val value = ProcessCpuReporter.computeCpuTime(
          previousIdleTime,
          previousTotalTime,
          idleTime,
          totalTime,
          nullableState
        )
        val state = nullableState?.a
        // Suffix follows the state: true gives Foreground, false gives Background, and a missing
        // state gives Undefined.
        val histogramName = "Cpu.ProcessMain." + when (state) {
          true -> "Foreground"
          false -> "Background"
          else -> "Undefined"
        }
        eventsSink.success(
          mapOf(
            "histogram_name" to histogramName,
            "value" to value
          )
        )
      }

      // These callbacks are not forwarded to Flutter.
      override fun b(value: Long) {}
      override fun c(value: Int) {}
    }
    activeListener = listener
    PulseService.getMeasurementRegistrant().b(listener)
  }
}
