package com.yandex.passport.common.bitflag

/** A value that stands for one bit of a set of flags. */
interface BitFlag {
    val bitFlag: Int
}

object BitFlagUtils {
    fun bitFlagOf(index: Int): Int = 1 shl index
}
