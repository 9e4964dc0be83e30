package com.yandex.passport.internal.ui.authsdk

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.yandex.passport.internal.ui.base.BaseActivity
import com.yandex.passport.legacy.Sha256Base64
import java.security.MessageDigest

/**
 * Asks the user to let the calling application have the scopes it asks (the extras of
 * [AuthSdkProperties]; `new_design_on` for the redesigned screen) and finishes with what was issued
 * ([AuthSdkResult.toBundle]): RESULT_OK, or RESULT_CANCELED when the user closed it.
 */
internal class AuthSdkActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ViewModelProvider(this)[AuthSdkViewModel::class.java].getResult().observe(this) { result ->
            setResult(if (result.token != null) RESULT_OK else RESULT_CANCELED, Intent().putExtras(result.toBundle()))
            finish()
        }
        if (savedInstanceState == null) {
            val extras = intent.extras ?: Bundle()
            val properties = AuthSdkProperties.from(extras).copy(callerAppId = callingPackage, callerFingerprint = callingPackage?.let(::fingerprint))
            supportFragmentManager.beginTransaction()
                .add(android.R.id.content, AuthSdkFragment.newInstance(properties, extras.getBoolean("new_design_on")))
                .commit()
        }
    }

    /** The SHA-256 of the signing certificate of [packageName] (URL-safe Base64), if it has one. */
    private fun fingerprint(packageName: String): String? =
        runCatching { packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES).signingInfo?.apkContentsSigners?.firstOrNull() }
            .getOrNull()?.let { Sha256Base64.toBase64(MessageDigest.getInstance("SHA-256").digest(it.toByteArray())) }
}
