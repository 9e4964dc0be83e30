/*
 * Shows a dialog for the stored account whose uid is in LoginProperties, with its display names, a
 * message from the properties or a default one, its avatar and an action button. The button opens
 * GlobalRouterActivity to reauthorize that account, and the router's result code and data become
 * this activity's result. Properties are set before the base onCreate because the theme depends on
 * them.
 */
package com.yandex.passport.internal.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.core.content.res.ResourcesCompat
import com.yandex.passport.R
import com.yandex.passport.api.PassportTheme
import com.yandex.passport.common.url.UrlHelper
import com.yandex.passport.internal.account.MasterAccount
import com.yandex.passport.internal.di.PassportProcessGlobalComponentProvider
import com.yandex.passport.internal.di.component.PassportProcessGlobalComponent
import com.yandex.passport.internal.properties.LoginProperties
import com.yandex.passport.internal.ui.base.BaseNotificationActivity
import com.yandex.passport.internal.ui.router.GlobalRouterActivity
import com.yandex.passport.legacy.LegacyViewUtils
import com.yandex.passport.legacy.lx.AvatarLoadingTask
import com.yandex.passport.logging.ErrorLogger
import com.yandex.passport.logging.LogLevel
import com.yandex.passport.logging.Logger

/**
 * Display account info, e.g. name primary and second + avatar.
 * Display message passed by LoginProperties.
 */
class AccountNotAuthorizedActivity : BaseNotificationActivity() {

    /**
     * Set only when an avatar load is started in onCreate. Otherwise it stays null.
     */
    private var avatarSubscription: AvatarLoadingTask? = null
    /**
     * Assigned first in onCreate, either from the intent extras or from defaults on failure. It is
     * also read by startReauthorization.
     */
    private lateinit var properties: LoginProperties

    override fun provideUiTheme(): PassportTheme = properties.theme

    override fun onCancel() {
        eventReporter.reportCancel()
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    override fun startReauthorization(login: String?) {
        eventReporter.reportReauthorization()
        // Hides the dialog while the router runs. This screen finishes when the router returns.
        dialogContent.visibility = View.GONE

        // Targets the same uid. The hint is the given login, or, when that is null, the loginHint
        // already in the router properties.
        val relogProperties = properties.routerProperties.copy(
            selectedUid = properties.uid,
            displayAccountWithLoginHint = login ?: properties.routerProperties.loginHint
        )
        startActivityForResult(
            GlobalRouterActivity.createIntent(this, relogProperties),
            REQUEST_RELOGIN
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQUEST_RELOGIN -> {
                // Zero resource ids turn off the transition animation for this finish.
                overridePendingTransition(0, 0)
                setResult(resultCode, data)
                finish()
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            // The !! throws when the intent has no extras, and the catch below handles that like a
            // parse failure.
            properties = LoginProperties.fromBundle(intent.extras!!)
        } catch (ex: Exception) {
            // provideUiTheme reads the lateinit properties, so it is filled with defaults before
            // super.onCreate even on this failure path.
            properties = LoginProperties.Builder().build()
            super.onCreate(savedInstanceState)
            finish()
            if (ErrorLogger.isEnabled()) {
                ErrorLogger.log("", ex)
            }
            return
        }
        super.onCreate(savedInstanceState)

        if (savedInstanceState == null) {
            // Reported only on first creation, so a recreated activity with saved state does not
            // report again.
            eventReporter.reportShown()
        }

        val component: PassportProcessGlobalComponent =
            PassportProcessGlobalComponentProvider.getPassportProcessGlobalComponent()
        val imageLoadingClient = component.imageLoadingClient

        val accounts = component.accountsRetriever.retrieve()
        val account = accounts.findByUid(properties.uid)
        // For an unknown uid, the screen closes without setting a result or showing anything.
        if (account == null) {
            finish()
            return
        }

        var title = account.primaryDisplayName
        // TextUtils.isEmpty is true for both null and empty, so either case falls back to the
        // account name.
        if (TextUtils.isEmpty(title)) {
            title = account.accountName
        }

        titleText.text = getString(R.string.passport_account_not_authorized_title, title)
        secondaryText.text = account.secondaryDisplayName
        LegacyViewUtils.setTextOrDefault(messageText, properties.message, R.string.passport_account_not_authorized_default_message)

        actionButton.setText(R.string.passport_account_not_authorized_action)

        val avatarUrl = account.avatarUrl
        // Requires a non-null value that UrlHelper accepts as a URL and that is not marked as a
        // placeholder.
        if (avatarUrl != null && UrlHelper.isUrl(avatarUrl)
            && !account.isAvatarPlaceholder
        ) {
            avatarSubscription = imageLoadingClient
                .load(avatarUrl)
                .execute()
                .subscribe(
                    { setAvatarBitmap(this, it) },
                    { logAvatarError(it) }
                )
        }

        // Sets the default user icon. The success callback above replaces it with the loaded
        // bitmap.
        avatarImage.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.passport_ico_user, theme))

        actionButton.visibility = View.VISIBLE
        actionButton.setOnClickListener { onContinueClicked(this, account, it) }
    }

    override fun onDestroy() {
        avatarSubscription?.cancel()
        super.onDestroy()
    }

    companion object {

        private const val REQUEST_RELOGIN = 1

        /**
         * A null bitmap is passed straight through to setImageBitmap.
         */
        private fun setAvatarBitmap(activity: AccountNotAuthorizedActivity, bitmap: Bitmap?) {
            activity.avatarImage.setImageBitmap(bitmap)
        }

        private fun logAvatarError(e: Throwable) {
            if (Logger.isEnabled()) {
                Logger.log(LogLevel.ERROR, null, "Error loading avatar", e)
            }
        }

        private fun onContinueClicked(activity: AccountNotAuthorizedActivity, account: MasterAccount, v: View) {
            activity.startReauthorization(account.login)
        }

    }

}
