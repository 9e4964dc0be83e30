package com.yandex.passport.legacy

object LegacyAccountMapper {
    /** [value], which must be there. */
    fun <T : Any> checkNotNull(value: T?): T = requireNotNull(value)
}
