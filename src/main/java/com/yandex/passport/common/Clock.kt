package com.yandex.passport.common

import time.TimeValue

/** The current time. */
open class Clock {
    open fun currentTimeMillis(): Long = System.currentTimeMillis()

    /** Now, in seconds. */
    fun now(): Int = (currentTimeMillis() / 1000).toInt()

    fun getCurrentTime(): TimeValue = TimeValue(now())
}
