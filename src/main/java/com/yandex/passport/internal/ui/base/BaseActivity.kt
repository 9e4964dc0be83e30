package com.yandex.passport.internal.ui.base

import androidx.appcompat.app.AppCompatActivity

/** The SDK's screens: its steps on a [fragmentBackStack]; the action bar's home goes back. */
open class BaseActivity : AppCompatActivity() {
    val fragmentBackStack by lazy { FragmentBackStack(this) }

    fun displayHomeAsUp() {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressedDispatcher.onBackPressed()
        return true
    }
}
