/*
 * Hosts one web step in a WebView. onCreate rebuilds the step from the intent's type name and data
 * bundle and watches each navigation for the social redirect prefix. Once the page goes there, the
 * activity finishes with the step's result; createIntent writes the extras that onCreate reads.
 */
package com.yandex.passport.internal.ui.webview

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.webkit.WebView
import android.webkit.WebViewClient
import com.yandex.passport.api.PassportTheme
import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.di.PassportProcessGlobalComponentProvider
import com.yandex.passport.internal.ui.base.BaseActivity
import com.yandex.passport.internal.ui.browser.BrowserHelper
import com.yandex.passport.internal.ui.webview.webcases.WebCaseType

/**
 * A web step of a sign-in ([WebCaseType]) in a web view: it opens the step's page and, when the page
 * sends the app back (to the social redirect, `<package>.passport://social/`), finishes with what
 * that return gives.
 */
class WebViewActivity : BaseActivity() {
    @Suppress("DEPRECATION")
    override fun provideUiTheme() = intent.getSerializableExtra(KEY_THEME) as PassportTheme

    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The type is stored by its enum name, so valueOf finds it again; a missing type or data
        // extra throws here.
        val case = WebCaseType.valueOf(intent.getStringExtra(KEY_TYPE)!!).create(intent.getBundleExtra(KEY_DATA)!!)
        val returnUrl = BrowserHelper.getSocialRedirectPrefix(this)
        val webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            @Deprecated("Android calls it from the request's form")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // Any other URL returns false and loads inside the web view as usual. A URL that
                // starts with the prefix is not loaded; it is parsed into the result, and the
                // activity finishes.
                if (!url.startsWith(returnUrl)) return false
                setResult(RESULT_OK, case.result(Uri.parse(url)))
                finish()
                return true
            }
        }
        setContentView(webView)
        if (savedInstanceState == null) {
            val clientChooser = PassportProcessGlobalComponentProvider.getPassportProcessGlobalComponent().clientChooser
            // The case builds the start URL from the intent's environment and the redirect prefix
            // that ends the step.
            webView.loadUrl(case.startUrl(clientChooser, intent.getParcelableExtra(KEY_ENVIRONMENT)!!, returnUrl))
        }
    }

    companion object {
        private const val KEY_ENVIRONMENT = "environment"
        private const val KEY_THEME = "theme"
        private const val KEY_TYPE = "web-case"
        private const val KEY_DATA = "web-case-data"

        /**
         * The environment is cast to Parcelable to pick that putExtra overload; the theme travels
         * as a Serializable, which provideUiTheme reads back.
         */
        @JvmStatic
        fun createIntent(environment: Environment, context: Context, theme: PassportTheme, type: WebCaseType, data: Bundle): Intent =
            Intent(context, WebViewActivity::class.java).putExtra(KEY_ENVIRONMENT, environment as Parcelable).putExtra(KEY_THEME, theme)
                .putExtra(KEY_TYPE, type.name).putExtra(KEY_DATA, data)
    }
}
