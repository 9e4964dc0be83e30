/*
 * Builds a Kotlin Duration by summing day, hour, minute and millisecond counts, and reads a
 * Duration back as whole milliseconds.
 */
package time

import kotlin.time.Duration
import kotlin.time.Duration.Companion.days
import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.minutes

object Durations {
    fun of(days: Int, hours: Int, minutes: Int, millis: Int): Duration = days.days + hours.hours + minutes.minutes + millis.milliseconds

    fun toMillis(duration: Duration): Long = duration.inWholeMilliseconds
}
