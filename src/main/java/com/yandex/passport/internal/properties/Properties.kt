package com.yandex.passport.internal.properties

/** The SDK's settings in this process, as screens take them. */
typealias Properties = LoginProperties4
