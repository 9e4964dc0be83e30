// Stand-in for the metrics library (the maker's, not fetched): the histogram factories, one histogram per name.
package com.yandex.pulse.histogram

import java.util.concurrent.TimeUnit

object Histograms {
    private val histograms = mutableMapOf<String, Histogram>()

    /** The histogram made under [name], or null. */
    fun find(name: String): Histogram? = synchronized(histograms) { histograms[name] }

    private fun of(name: String, kind: String, unit: TimeUnit = TimeUnit.MILLISECONDS) =
        synchronized(histograms) { histograms.getOrPut(name) { Histogram(name, kind, unit) } }

    fun boolean(name: String) = of(name, "boolean")
    fun enumerated(name: String, boundary: Int) = of(name, "enumerated <$boundary")
    fun count(name: String) = of(name, "count")
    fun count100(name: String) = of(name, "count100")
    fun count1000(name: String) = of(name, "count1000")
    /**
     * Min, max and bucket count only go into the kind text; the library buckets samples by them,
     * while this stub keeps raw samples.
     */
    fun customCount(name: String, min: Int, max: Int, buckets: Int) = of(name, "custom $min..$max/$buckets")
    fun linearCount(name: String, min: Int, max: Int, buckets: Int) = of(name, "linear $min..$max/$buckets")
    fun percentage(name: String) = of(name, "percentage")
    fun sparse(name: String) = of(name, "sparse")
    fun times(name: String) = of(name, "times")
    fun mediumTimes(name: String) = of(name, "mediumTimes")
    fun longTimes(name: String) = of(name, "longTimes")
    fun longTimes100(name: String) = of(name, "longTimes100")
    fun memoryKB(name: String) = of(name, "memoryKB")
    fun customTimes(name: String, min: Long, max: Long, unit: TimeUnit, buckets: Int) = of(name, "times $min..$max/$buckets", unit)
}
