// Stand-in for the metrics library (the maker's, not fetched): the histogram factories, one histogram per name.
package xe

import java.util.concurrent.TimeUnit

object j_2 {
    private val histograms = mutableMapOf<String, f_2>()

    /** The histogram made under [name], or null. */
    fun find(name: String): f_2? = synchronized(histograms) { histograms[name] }

    private fun of(name: String, kind: String, unit: TimeUnit = TimeUnit.MILLISECONDS) =
        synchronized(histograms) { histograms.getOrPut(name) { f_2(name, kind, unit) } }

    fun a(name: String) = of(name, "boolean")
    fun n(name: String, boundary: Int) = of(name, "enumerated <$boundary")
    fun g(name: String) = of(name, "count")
    fun e(name: String) = of(name, "count100")
    fun c(name: String) = of(name, "count1000")
    fun i(name: String, min: Int, max: Int, buckets: Int) = of(name, "custom $min..$max/$buckets")
    fun p(name: String, min: Int, max: Int, buckets: Int) = of(name, "linear $min..$max/$buckets")
    fun y(name: String) = of(name, "percentage")
    fun A(name: String) = of(name, "sparse")
    fun C(name: String) = of(name, "times")
    fun u(name: String) = of(name, "mediumTimes")
    fun r(name: String) = of(name, "longTimes")
    fun t(name: String) = of(name, "longTimes100")
    fun w(name: String) = of(name, "memoryKB")
    fun k(name: String, min: Long, max: Long, unit: TimeUnit, buckets: Int) = of(name, "times $min..$max/$buckets", unit)
}
