package com.yandex.passport.internal.flags.experiments

/** How a restriction compares. */
enum class Operator { EQUAL, LESS_OR_EQUAL, MORE_OR_EQUAL, NOT_EQUAL }
