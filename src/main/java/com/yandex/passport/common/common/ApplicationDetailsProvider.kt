package com.yandex.passport.common.common

/** The application the SDK runs in. */
interface ApplicationDetailsProvider {
    val applicationPackageName: String
    val applicationVersion: String
}
