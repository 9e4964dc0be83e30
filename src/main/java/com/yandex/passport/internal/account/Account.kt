package com.yandex.passport.internal.account

import com.yandex.passport.api.Uid

/** An account as the API's methods give it: its uid and its name. */
data class Account(val uid: Uid, val name: String)
