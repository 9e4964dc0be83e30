package com.yandex.passport.internal.ui.social.gimap

import android.os.Parcelable
import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.ExtAuthCredits
import com.yandex.passport.internal.account.MasterAccount
import com.yandex.passport.internal.ModernAccount
import com.yandex.passport.internal.stash.StashKey
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/** What the gimap steps have gathered to sign in to a mailbox with: its address and password, its IMAP and SMTP servers. */
@Parcelize
data class AuthProperties(
    val environment: Environment,
    val email: String?,
    val password: String?,
    val imapSettings: GimapServerSettings,
    val smtpSettings: GimapServerSettings,
) : Parcelable {
    fun withCredentials(email: String, password: String?) = copy(email = email, password = password)

    fun withImapSettings(settings: GimapServerSettings) = copy(imapSettings = settings)

    fun withSmtpSettings(email: String, settings: GimapServerSettings) = copy(email = email, smtpSettings = settings)

    /** The hinted servers fill the settings not given yet. */
    fun apply(update: GimapAuthState.Update) =
        copy(imapSettings = imapSettings.applyHint(update.hints.imap), smtpSettings = smtpSettings.applyHint(update.hints.smtp))

    fun toExtAuthCredits() = ExtAuthCredits(
        email!!, imapSettings.login!!, imapSettings.password!!, imapSettings.host!!, imapSettings.port!!, imapSettings.ssl!!,
        smtpSettings.login!!, smtpSettings.password!!, smtpSettings.host!!, smtpSettings.port!!, smtpSettings.ssl!!,
    )

    /** The servers, as an account keeps them (no passwords); only once both are complete. */
    fun serversJson(): String? = if (imapSettings.isComplete() && smtpSettings.isComplete()) {
        JSONObject().put(IMAP, imapSettings.toJson()).put(SMTP, smtpSettings.toJson()).toString()
    } else null

    companion object {
        private const val IMAP = "imap"
        private const val SMTP = "smtp"

        @JvmStatic
        fun domainOf(email: String): String = email.substringAfterLast('@')

        /** For a new sign-in on [environment], or again to [account] with the servers it keeps. */
        fun of(environment: Environment, account: MasterAccount?): AuthProperties {
            val servers = (account as ModernAccount?)?.stash?.get(StashKey.GIMAP_SERVERS)?.let(::JSONObject)
            fun settings(key: String) = servers?.let { GimapServerSettings.fromJson(it.getJSONObject(key)) } ?: GimapServerSettings.empty()
            return AuthProperties(environment, account?.login, null, settings(IMAP), settings(SMTP))
        }
    }
}
