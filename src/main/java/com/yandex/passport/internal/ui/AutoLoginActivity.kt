/*
 * Shows an auto-login notification screen for one account. onCreate parses AutoLoginProperties and
 * a Uid from the intent extras and looks the account up among the stored accounts. It then fills
 * the title, secondary and message text and starts loading the avatar. Every exit finishes with
 * RESULT_OK and the original intent, because finish itself sets that result. The avatar task is
 * kept so onDestroy can cancel it.
 */
package com.yandex.passport.internal.ui

import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import androidx.core.content.res.ResourcesCompat
import com.yandex.passport.api.Uid
import com.yandex.passport.R
import com.yandex.passport.api.PassportTheme
import com.yandex.passport.common.url.UrlHelper
import com.yandex.passport.internal.di.PassportProcessGlobalComponentProvider.getPassportProcessGlobalComponent
import com.yandex.passport.internal.properties.AutoLoginProperties
import com.yandex.passport.internal.ui.base.BaseNotificationActivity
import com.yandex.passport.legacy.LegacyAccountMapper
import com.yandex.passport.legacy.LegacyViewUtils
import com.yandex.passport.legacy.lx.AvatarLoadingTask
import com.yandex.passport.logging.ErrorLogger
import com.yandex.passport.logging.LogLevel
import com.yandex.passport.logging.Logger

internal class AutoLoginActivity : BaseNotificationActivity() {
    private var avatarTask: AvatarLoadingTask? = null
    private fun setAvatar(bitmap: Bitmap) = avatarImage.setImageBitmap(bitmap)
    private fun logAvatarError(exception: Throwable) {
        if (Logger.isEnabled()) Logger.log(LogLevel.ERROR, null, "Error loading avatar", exception)
    }

    override fun provideUiTheme(): PassportTheme? = properties.theme()

    public override fun finishWithResult() {
        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * Because of this override, RESULT_OK is set even when the activity finishes after bad extras
     * or a missing account.
     */
    override fun finish() {
        setResult(RESULT_OK, intent)
        super.finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            properties = AutoLoginProperties.fromBundle(intent.extras!!)
        } catch (e: Exception) {
            properties = AutoLoginProperties.default()
            super.onCreate(savedInstanceState)
            finish()
            if (ErrorLogger.isEnabled()) ErrorLogger.log("", e)
            return
        }
        super.onCreate(savedInstanceState)
        // The start event is reported only on first creation, not when the activity is recreated
        // from saved state.
        if (savedInstanceState == null) {
            eventReporter.reportAutoLoginStarted()
        }
        val processGlobalComponent = getPassportProcessGlobalComponent()
        val imageLoadingClient = processGlobalComponent.imageLoadingClient
        val accounts = processGlobalComponent.accountsRetriever.get()
        val uid = LegacyAccountMapper.checkNotNull(Uid.from(intent.extras!!))
        val account = accounts.getAccountByUid(uid)
        // An unknown uid closes the screen without showing anything.
        if (account == null) {
            finish()
            return
        }
        var name = account.getDisplayName()
        // Falls back to the login when the display name is null or empty.
        if (TextUtils.isEmpty(name)) {
            name = account.getLogin()
        }
        titleText.text = getString(R.string.passport_autologin_text, name)
        secondaryText.text = account.getPrimaryDisplayName()
        LegacyViewUtils.bindLabel(messageText, properties.email())
        val avatarUrl = account.getAvatarUrl()
        // Loading starts only for a real URL that is not marked as a placeholder; in any other
        // case the default icon stays.
        if (avatarUrl != null && UrlHelper.isUrl(avatarUrl) && !account.isAvatarPlaceholder()) {
            avatarTask =
                imageLoadingClient.load(avatarUrl).execute().subscribe({ bitmap -> setAvatar(bitmap) }, { exception -> logAvatarError(exception) })
        }
        // The default icon is set right after the load starts; a bitmap delivered after that
        // replaces it through setAvatar.
        avatarImage.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.passport_ico_user, theme))
    }

    override fun onDestroy() {
        // Cancelling stops a pending load from calling setAvatar on a destroyed activity.
        avatarTask?.cancel()
        super.onDestroy()
    }


    /**
     * Assigned at the start of onCreate on both the parse-success and parse-failure paths.
     */
    private lateinit var properties: AutoLoginProperties
}
