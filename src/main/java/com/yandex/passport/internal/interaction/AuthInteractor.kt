/*
 * Runs a mailbox sign-in through the main-thread launch of Interaction, with performLogin moved to
 * the IO dispatcher, and routes what comes of it to the callback. An ImapException first reports
 * any servers it carries, then either a login type or an error type taken from its message. Any
 * other exception reaches both onError and errors, while cancellation is rethrown.
 */
package com.yandex.passport.internal.interaction

import com.yandex.passport.common.exception.CommonException
import com.yandex.passport.internal.account.MasterAccount
import com.yandex.passport.internal.core.accounts.AccountException
import com.yandex.passport.internal.network.exception.NetworkException
import com.yandex.passport.internal.ui.UiError
import com.yandex.passport.internal.ui.social.gimap.AuthProperties
import com.yandex.passport.internal.ui.social.gimap.ErrorType
import com.yandex.passport.internal.ui.social.gimap.GimapAuthState
import com.yandex.passport.internal.ui.social.gimap.ImapException
import com.yandex.passport.internal.ui.social.gimap.LoginType
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONException
import java.io.IOException

/**
 * Signs in to a mailbox ([Callback.performLogin], off the main thread) and tells [callback] what came
 * of it: the account; or the servers the backend hinted, then the mailbox's own service or the
 * reason ([ErrorType]); other failures become [errors] ("network error" when the network failed).
 */
class AuthInteractor(private val callback: Callback) : Interaction() {
    /**
     * performLogin runs on the IO dispatcher; the other methods are called on the main thread.
     */
    interface Callback {
        @Throws(IOException::class, JSONException::class, NetworkException::class, CommonException::class, AccountException::class)
        fun performLogin(properties: AuthProperties): MasterAccount

        fun handleAuthError(errorType: ErrorType)

        fun onCallback(callback: GimapAuthState.Update)

        fun onLoginType(email: String, loginType: LoginType)

        fun onLoginSuccess(account: MasterAccount, properties: AuthProperties)

        fun onError(e: Throwable)
    }

    fun authorize(properties: AuthProperties) = launch {
        try {
            callback.onLoginSuccess(withContext(Dispatchers.IO) { callback.performLogin(properties) }, properties)
        } catch (e: ImapException) {
            // Servers are reported before the login type or error.
            e.servers?.let { callback.onCallback(GimapAuthState.Update(it)) }
            val loginType = e.loginType
            // Only a known login type other than OTHER goes to onLoginType, and the properties'
            // email must then be set.
            if (loginType != null && loginType != LoginType.OTHER) {
                callback.onLoginType(properties.email!!, loginType)
            } else {
                // The first word of the message names the error: a message "x y" is looked up as
                // "x", and a null message or an unknown word gives UNKNOWN_ERROR.
                callback.handleAuthError(ErrorType.fromString(e.message?.substringBefore(' ')) ?: ErrorType.UNKNOWN_ERROR)
            }
        } catch (e: CancellationException) {
            // Rethrown so a cancelled sign-in is reported neither to onError nor as an error.
            throw e
        } catch (e: Exception) {
            callback.onError(e)
            // An IOException becomes "network error"; anything else becomes UNKNOWN_ERROR's code.
            errors.value = UiError(if (e is IOException) "network error" else ErrorType.UNKNOWN_ERROR.code, e)
        }
    }
}
