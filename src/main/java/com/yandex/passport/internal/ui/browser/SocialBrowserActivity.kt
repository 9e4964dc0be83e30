package com.yandex.passport.internal.ui.browser

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle

/**
 * Opens a URL in a browser (the target package unless told to skip it) and gives the URI the browser
 * comes back with (the social redirect, to this activity) as its result data.
 */
class SocialBrowserActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) return
        val view = Intent(Intent.ACTION_VIEW, intent.getParcelableExtra<Uri>(EXTRA_URI))
        if (!intent.getBooleanExtra(EXTRA_SKIP_PACKAGE, false)) view.setPackage(intent.getStringExtra(EXTRA_PACKAGE))
        startActivity(view)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setResult(RESULT_OK, Intent().setData(intent.data))
        finish()
    }

    companion object {
        private const val EXTRA_URI = "uri"
        private const val EXTRA_PACKAGE = "target-package"
        private const val EXTRA_SKIP_PACKAGE = "skip-target-package"

        fun createIntent(context: Context, uri: Uri, targetPackageName: String?, skipSettingTargetPackageName: Boolean): Intent =
            Intent(context, SocialBrowserActivity::class.java).putExtra(EXTRA_URI, uri).putExtra(EXTRA_PACKAGE, targetPackageName)
                .putExtra(EXTRA_SKIP_PACKAGE, skipSettingTargetPackageName)
    }
}
