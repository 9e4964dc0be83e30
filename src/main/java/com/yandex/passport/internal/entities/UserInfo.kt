package com.yandex.passport.internal.entities

/** What the backend tells about an account. */
class UserInfo(val alias: Int, val isChild: Boolean = false, val hasPlus: Boolean = false, val isPlusUser: Boolean = false)
