package com.yandex.passport.legacy

object Preconditions {
    /** [value], which must not be null. */
    @JvmStatic
    fun <T : Any> checkNotNull(value: T?): T = requireNotNull(value)
}
