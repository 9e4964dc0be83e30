package com.yandex.passport.internal.ui.social.gimap

import androidx.annotation.StringRes
import com.yandex.passport.R

/** Why the backend could not sign in to a mailbox ([code]: the phrase it answers), with the text a screen shows for it. */
enum class ErrorType(@JvmField val code: String, @JvmField @StringRes val messageId: Int) {
    IMAP_CONNECT("imap.connect_failed", R.string.passport_gimap_err_imap_connect),
    IMAP_LOGIN("imap.login_failed", R.string.passport_gimap_err_imap_login),
    SMTP_CONNECT("smtp.connect_failed", R.string.passport_gimap_err_smtp_connect),
    SMTP_LOGIN("smtp.login_failed", R.string.passport_gimap_err_smtp_login),
    UNKNOWN_ERROR("unknown", R.string.passport_error_unknown);

    companion object {
        @JvmStatic
        fun fromString(code: String?): ErrorType? = entries.find { it.code == code }

        /** A wrong login or password, which a form shows at its password field rather than apart. */
        @JvmStatic
        fun isKnown(errorType: ErrorType): Boolean = errorType == IMAP_LOGIN || errorType == SMTP_LOGIN
    }
}
