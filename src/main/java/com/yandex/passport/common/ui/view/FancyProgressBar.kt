package com.yandex.passport.common.ui.view

import android.content.Context
import android.widget.ProgressBar

/** The SDK's progress indicator: an indeterminate spinner. */
class FancyProgressBar(context: Context) : ProgressBar(context)
