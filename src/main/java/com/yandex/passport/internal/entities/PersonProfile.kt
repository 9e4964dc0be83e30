package com.yandex.passport.internal.entities

import com.yandex.passport.api.Gender

/** An account's personal data, and the kinds of display name it may choose from. */
data class PersonProfile(
    val displayName: String?,
    val firstName: String?,
    val lastName: String?,
    val birthday: String?,
    val gender: Gender?,
    val displayNames: List<String>?,
)
