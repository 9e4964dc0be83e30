package com.yandex.passport.common

/** The current time. */
open class Clock {
    open fun currentTimeMillis(): Long = System.currentTimeMillis()
}
