/*
 * Routes Flutter method-channel calls to histogram operations, picking the operation from the
 * call's method name and reading its arguments by key. Histograms created through createHistogram
 * are kept in a map keyed by name, and the add calls only work on names already in that map, so a
 * client must create a histogram before adding values to it. The pulse-data start and stop calls,
 * and the event-stream listen and cancel callbacks, are passed unchanged to the
 * PulseHistogramHandler given to the constructor. Missing or unknown arguments are reported by
 * throwing, not through result.error.
 */
package app.device

import com.yandex.pulse.histogram.Histogram
import com.yandex.pulse.histogram.Histograms
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.util.concurrent.TimeUnit

internal class HistogramChannelHandler(
    private val pulseDataRecorder: PulseHistogramHandler,
) : EventChannel.StreamHandler {

    /**
     * Histograms created by handleCreateHistogram, keyed by the name the client passed. Every add
     * handler reads from this map, and nothing in this class removes an entry.
     */
    private val histograms = mutableMapOf<String, Histogram>()

    override fun onListen(arguments: Any?, events: EventChannel.EventSink) {
        pulseDataRecorder.onListen(arguments, events)
    }

    override fun onCancel(arguments: Any?) {
        pulseDataRecorder.onCancel(arguments)
    }

    /**
     * @throws Exception
     */
    fun handleMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // fromMethodName uses first(), so an unknown method name throws NoSuchElementException
        // before anything is sent to result. The when covers every enum entry, so it needs no else
        // branch.
        when (HistogramMethod.fromMethodName(call.method)) {
            HistogramMethod.CreateHistogram -> handleCreateHistogram(call, result)
            HistogramMethod.RunPulseDataHistogram -> pulseDataRecorder.createHistogram(call, result)
            HistogramMethod.StopPulseDataHistogram -> pulseDataRecorder.removeHistogram(call, result)
            HistogramMethod.AddCount -> handleAddCount(call, result)
            HistogramMethod.AddTime -> handleAddTime(call, result)
            HistogramMethod.AddSampleValue -> handleAddSampleValue(call, result)
            HistogramMethod.AddBoolean -> handleAddBoolean(call, result)
        }
    }

    /**
     * @throws IllegalStateException
     */
    private fun handleAddCount(call: MethodCall, result: MethodChannel.Result) {
        // The name is checked first, then whether the histogram exists, then the value arguments.
        // A call that names an unknown histogram therefore fails with IllegalStateException even
        // when its value is missing.
        val name = call.argument<String>("name")
            ?: throw IllegalArgumentException("you must provide name string to put value into histogram")
        if (!histograms.containsKey(name)) {
            throw IllegalStateException("First create histogram with name=$name, then put values into it.")
        }
        val value = call.argument<Int>("value")
            ?: throw IllegalArgumentException("you must provide int value")
        val count = call.argument<Int>("count")
            ?: throw IllegalArgumentException("you must provide count of values")
        // getValue cannot miss here because of the containsKey check above.
        histograms.getValue(name).addCount(value, count)
        result.success(null)
    }

    /**
     * @throws IllegalStateException
     */
    private fun handleAddTime(call: MethodCall, result: MethodChannel.Result) {
        val name = call.argument<String>("name")
            ?: throw IllegalArgumentException("you must provide name string to put value into histogram")
        if (!histograms.containsKey(name)) {
            throw IllegalStateException("First create histogram with name=$name, then put values into it.")
        }
        // Reading the argument as Number and converting it with toLong accepts either a boxed
        // Integer or a Long from the channel, so small and large durations both pass.
        val duration = call.argument<Number>("duration")?.toLong()
            ?: throw IllegalArgumentException("you must provide int value")
        val timeUnitString = call.argument<String>("timeUnit")
            ?: throw IllegalArgumentException("you must provide timeUnit")

        // TimeUnit.valueOf needs the exact constant name, such as "MILLISECONDS". Any other
        // spelling throws IllegalArgumentException after the name and duration checks have already
        // passed.
        histograms.getValue(name).addTime(duration, TimeUnit.valueOf(timeUnitString))
        result.success(null)
    }

    /**
     * @throws IllegalStateException
     */
    private fun handleAddSampleValue(call: MethodCall, result: MethodChannel.Result) {
        val name = call.argument<String>("name")
            ?: throw IllegalArgumentException("you must provide name string to put value into histogram")
        if (!histograms.containsKey(name)) {
            throw IllegalStateException("First create histogram with name=$name, then put values into it.")
        }
        val value = call.argument<Int>("value")
            ?: throw IllegalArgumentException("you must provide int value")
        histograms.getValue(name).addSample(value)
        result.success(null)
    }

    /**
     * @throws IllegalStateException
     */
    private fun handleAddBoolean(call: MethodCall, result: MethodChannel.Result) {
        val name = call.argument<String>("name")
            ?: throw IllegalArgumentException("you must provide name string to put value into histogram")
        if (!histograms.containsKey(name)) {
            throw IllegalStateException("First create histogram with name=$name, then put values into it.")
        }
        val value = call.argument<Boolean>("value")
            ?: throw IllegalArgumentException("you must provide boolean value")
        histograms.getValue(name).addBoolean(value)
        result.success(null)
    }

    private fun handleCreateHistogram(call: MethodCall, result: MethodChannel.Result) {
        val name = call.argument<String>("name")
            ?: throw IllegalArgumentException("you must provide name string to create histogram")
        // fromTypeName throws NoSuchElementException for an unknown type string rather than
        // returning null. The message listing the available types is therefore shown only when the
        // "type" argument is absent.
        val type = call.argument<String>("type")
            ?.let { HistogramType.fromTypeName(it) }
            ?: throw IllegalArgumentException(
                "You must provide type string to create histogram. " +
                        "Available types ${HistogramType.entries.map { it.name }}"
            )
        // Creating a name that already exists does nothing and still reports success, even if the
        // requested type differs. The type-specific arguments such as boundary or min are not read
        // at all in that case.
        if (!histograms.containsKey(name)) {
            val histogram = when (type) {
                HistogramType.Boolean -> Histograms.boolean(name)
                HistogramType.Enumerated -> {
                    // Only Enumerated needs a boundary, so the argument is read inside this branch
                    // and never for other types.
                    val boundary = call.argument<Int>("boundary")
                        ?: throw IllegalArgumentException("for type ${type.typeName} you must provide boundary int")
                    Histograms.enumerated(name, boundary)
                }
                HistogramType.Count -> Histograms.count(name)
                HistogramType.Count100 -> Histograms.count100(name)
                HistogramType.Count1000 -> Histograms.count1000(name)
                // Custom and LinearCount take the same three bucket arguments. The Triple is
                // destructured in the order parseBucketArgs builds it: min, max, then numBuckets.
                HistogramType.Custom ->
                    parseBucketArgs(call, type)
                        .let { (min, max, numBuckets) ->
                            Histograms.customCount(name, min, max, numBuckets)
                        }
                HistogramType.LinearCount ->
                    parseBucketArgs(call, type)
                        .let { (min, max, numBuckets) ->
                            Histograms.linearCount(
                                name,
                                min,
                                max,
                                numBuckets
                            )
                        }
                HistogramType.Percentage -> Histograms.percentage(name)
                HistogramType.SparseSlowly -> Histograms.sparse(name)
                HistogramType.Times -> Histograms.times(name)
                HistogramType.MediumTimes -> Histograms.mediumTimes(name)
                HistogramType.LongTimes -> Histograms.longTimes(name)
                HistogramType.LongTimes100 -> Histograms.longTimes100(name)
                HistogramType.MemoryKB -> Histograms.memoryKB(name)
            }
            // The histogram is stored only after every required argument has been read, so a
            // failed create leaves no entry in the map.
            histograms[name] = histogram
        }
        result.success(null)
    }

    /**
     * Each of the three arguments is required and throws IllegalArgumentException, naming the
     * histogram type, when absent. No range or ordering check between min and max is made here.
     */
    private fun parseBucketArgs(
        call: MethodCall,
        type: HistogramType
    ): Triple<Int, Int, Int> {
        val min = call.argument<Int>("min")
            ?: throw IllegalArgumentException("for type ${type.typeName} you must provide min int")
        val max = call.argument<Int>("max")
            ?: throw IllegalArgumentException("for type ${type.typeName} you must provide max int")
        val numBuckets = call.argument<Int>("numBuckets")
            ?: throw IllegalArgumentException("for type ${type.typeName} you must provide numBuckets int")
        return Triple(min, max, numBuckets)
    }

    /**
     * typeName is the string clients send as "type". The entry names only serve the error message
     * that lists available types.
     */
    private enum class HistogramType(val typeName: String) {
        Boolean("boolean"),
        Enumerated("enumerated"),
        Count("count"),
        Count100("count100"),
        Count1000("count1000"),
        Custom("custom"),
        LinearCount("linearCount"),
        Percentage("percentage"),
        SparseSlowly("sparseSlowly"),
        Times("times"),
        MediumTimes("mediumTimes"),
        LongTimes("longTimes"),
        LongTimes100("longTimes100"),
        MemoryKB("memoryKB");

        companion object {
            fun fromTypeName(type: String): HistogramType {
                // first() throws NoSuchElementException when no entry's typeName matches.
                return values().first { it.typeName == type }
            }
        }
    }

    /**
     * methodName is the channel method string that handleMethodCall matches against.
     */
    enum class HistogramMethod(val methodName: String) {
        CreateHistogram("createHistogram"),
        RunPulseDataHistogram("runPulseDataHistogram"),
        StopPulseDataHistogram("stopPulseDataHistogram"),
        AddCount("addCount"),
        AddTime("addTime"),
        AddSampleValue("addSampleValue"),
        AddBoolean("addBoolean");

        companion object {
            fun fromMethodName(method: String): HistogramMethod {
                return HistogramMethod.values().first { it.methodName == method }
            }
        }
    }
}
