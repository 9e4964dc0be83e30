// Stand-in for the metrics library (the maker's, not fetched): a histogram that records its samples.
package com.yandex.pulse.histogram

import java.util.concurrent.TimeUnit

class Histogram(val name: String, val kind: String, private val unit: TimeUnit) {
    /** The samples in the order they were added; booleans as 0 and 1, times in the histogram's unit. */
    val samples: MutableList<Long> = mutableListOf()

    fun addSample(sample: Int) {
        samples += sample.toLong()
    }

    fun addBoolean(sample: Boolean) {
        samples += if (sample) 1L else 0L
    }

    fun addCount(sample: Int, count: Int) {
        repeat(count) { samples += sample.toLong() }
    }

    fun addTime(duration: Long, unit: TimeUnit) {
        samples += this.unit.convert(duration, unit)
    }
}
