// Stand-in for the metrics library (the maker's, not fetched): a histogram that records its samples.
package xe

import java.util.concurrent.TimeUnit

class f_2(val name: String, val kind: String, private val unit: TimeUnit) {
    /** The samples in the order they were added; booleans as 0 and 1, times in the histogram's unit. */
    val samples: MutableList<Long> = mutableListOf()

    fun a(sample: Int) {
        samples += sample.toLong()
    }

    fun b(sample: Boolean) {
        samples += if (sample) 1L else 0L
    }

    fun c(sample: Int, count: Int) {
        repeat(count) { samples += sample.toLong() }
    }

    fun f(duration: Long, unit: TimeUnit) {
        samples += this.unit.convert(duration, unit)
    }
}
