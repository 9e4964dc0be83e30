package com.yandex.passport.common.account

/** An account's uid as a number, whatever its environment. */
data class AccountUid(val value: Long) {
    companion object {
        @JvmStatic
        fun from(value: Long) = AccountUid(value)
    }
}
