package com.yandex.passport.internal

import android.content.Context

/** The application context, for what the SDK reads from it. */
class ContextUtils(val context: Context)
