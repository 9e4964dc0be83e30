/*
 * Bridges Pulse CPU measurements to Flutter in two ways. Method calls create and remove named
 * ProcessCpuReporter listeners, which are kept in a name-keyed map so that removal unregisters the
 * same instance. An event stream forwards a CPU value for each measurement of this process. The
 * stream's listener is held separately and unregistered on cancel.
 */
package app.device

import com.yandex.pulse.PulseService
import com.yandex.pulse.measurement.MeasurementListener
import com.yandex.pulse.measurement.MeasurementState

import io.flutter.plugin.common.EventChannel.EventSink
import io.flutter.plugin.common.EventChannel.StreamHandler
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel.Result

class PulseHistogramHandler(private val processName: String) : StreamHandler {
  private val histograms: MutableMap<String, MeasurementListener> = mutableMapOf()
  private var activeListener: MeasurementListener? = null

  fun createHistogram(call: MethodCall, result: Result) {
    val name = call.argument<String>("name")
      ?: throw IllegalArgumentException("you must provide name string to create histogram")
    // Missing arguments throw instead of reporting an error through result.
    val foreground = call.argument<Boolean>("isForeground")
      ?: throw IllegalArgumentException("you must provide foreground state")
    // A repeated name registers nothing new but still succeeds, and the first reporter's
    // foreground flag is kept.
    if (!histograms.containsKey(name)) {
      ProcessCpuReporter(name, processName, foreground).also {
        histograms[name] = it
        PulseService.getMeasurementRegistrant().addListener(it)
      }
    }
    result.success(null)
  }

  fun removeHistogram(call: MethodCall, result: Result) {
    val name = call.argument<String>("name")
      ?: throw IllegalArgumentException("you must provide name string to create histogram")
    // An unknown name is ignored and the call still succeeds.
    histograms.remove(name)?.let {
      PulseService.getMeasurementRegistrant().removeListener(it)
    }
    result.success(null)
  }

  /**
   * Only the listener stored by the latest onListen is unregistered here.
   */
  override fun onCancel(arguments: Any?) {
    activeListener?.run {
      PulseService.getMeasurementRegistrant().removeListener(this)
    }
    activeListener = null
  }

  override fun onListen(arguments: Any?, eventsSink: EventSink) {
    val listener = object : MeasurementListener {
      override fun onCpuMeasurement(
        process: String?,
        previousTicks: Long,
        ticks: Long,
        measurementTimestamp: Long,
        previousMeasurementTimestamp: Long,
        nullableState: MeasurementState?
      ) {
        // Only measurements for this handler's process are forwarded, and none while charging. A
        // null state counts as not charging.
        if (process != processName) {
          return
        }
        if (nullableState?.isCharging == true) {
          return
        }
        val value = ProcessCpuReporter.computeCpuTime(
          previousTicks,
          ticks,
          measurementTimestamp,
          previousMeasurementTimestamp,
          nullableState
        )
        // A null state selects the Undefined suffix, giving Cpu.ProcessMain.Undefined.
        val state = nullableState?.isForeground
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

      // Memory and other measurements are not forwarded on the stream.
      override fun onMemoryMeasurement(value: Long) {}
      override fun onOtherMeasurement(value: Int) {}
    }
    activeListener = listener
    PulseService.getMeasurementRegistrant().addListener(listener)
  }
}
