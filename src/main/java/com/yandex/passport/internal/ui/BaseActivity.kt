package com.yandex.passport.internal.ui

/** The SDK's base screen, under the name some screens give it. */
typealias BaseActivity = com.yandex.passport.internal.ui.base.BaseActivity
