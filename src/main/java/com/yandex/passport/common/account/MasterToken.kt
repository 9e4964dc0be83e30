package com.yandex.passport.common.account

/** An account's master token (the backend's x-token), which the other tokens are asked for with. */
data class MasterToken(val value: String)
