package com.yandex.passport.common

/** The current time. */
open class Clock {
    open fun currentTimeMillis(): Long = System.currentTimeMillis()

    /** Now, in seconds. */
    fun now(): Int = (currentTimeMillis() / 1000).toInt()
}
