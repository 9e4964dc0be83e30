package com.yandex.passport.internal.ui

/** The SDK screens' base activity, under the name the auth-SDK and bottom-sheet screens give it. */
typealias BaseActivity = com.yandex.passport.internal.ui.base.BaseActivity
