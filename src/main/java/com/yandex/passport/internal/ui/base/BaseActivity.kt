package com.yandex.passport.internal.ui.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.yandex.passport.api.PassportTheme
import com.yandex.passport.internal.analytics.EventReporter
import com.yandex.passport.internal.di.PassportProcessGlobalComponentProvider
import com.yandex.passport.internal.ui.util.ThemeUtils

/** The SDK's screens: in the theme [provideUiTheme] gives, reporting to the SDK's [eventReporter]. */
open class BaseActivity : AppCompatActivity() {
    val eventReporter: EventReporter by lazy { PassportProcessGlobalComponentProvider.getPassportProcessGlobalComponent().eventReporter }

    protected open fun provideUiTheme(): PassportTheme? = null

    protected open fun finishWithResult() = finish()

    override fun onCreate(savedInstanceState: Bundle?) {
        provideUiTheme()?.let { setTheme(ThemeUtils.resolveTheme(it, this)) }
        super.onCreate(savedInstanceState)
    }
}
