package com.yandex.passport.common.resources

/** Resource ids as Android takes them. */
object ResourceIds {
    fun toResId(id: Int): Int = id
}
