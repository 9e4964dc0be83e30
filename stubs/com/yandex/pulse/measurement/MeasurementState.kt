// Stand-in for the metrics library (the maker's, not fetched): the state a measurement was taken in.
package com.yandex.pulse.measurement

/** Whether the process was in the foreground (null: unknown) and the device was charging. */
class MeasurementState(val isForeground: Boolean?, val isCharging: Boolean)
