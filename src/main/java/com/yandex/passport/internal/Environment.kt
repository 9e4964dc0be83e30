package com.yandex.passport.internal

/** A sign-in environment: the backend a set of accounts lives on. */
enum class Environment { PRODUCTION }
