/*
 * Wraps the Passport API calls used by the channel layer and turns their results and exceptions
 * into message types. Token, auth-URL and drop-token requests are suspend functions that move the
 * blocking API call onto Dispatchers.IO and map exceptions to status codes, so callers get a
 * result object instead of a thrown error. The other methods run synchronously to build screen
 * Intents, read outcomes from returned Intents and start the experiments activity.
 */
package passport.provider

import android.content.Context
import android.content.Intent

import com.yandex.passport.api.AuthorizationUrlProperties
import com.yandex.passport.api.BindPhoneProperties
import com.yandex.passport.api.Credentials
import com.yandex.passport.api.exception.PassportAccountNotAuthorizedException
import com.yandex.passport.api.exception.PassportAccountNotFoundException
import com.yandex.passport.api.exception.PassportIOException
import com.yandex.passport.api.LoginProperties
import com.yandex.passport.api.LoginResult
import com.yandex.passport.api.PassportApi
import com.yandex.passport.api.PassportToken
import com.yandex.passport.api.Uid
import com.yandex.passport.internal.flags.experiments.ExperimentsInternalTestActivity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import messages.AuthUrlResult
import messages.AuthUrlStatus
import messages.TokenResult
import messages.TokenStatus

import sdk.PassportApiHolder

class PassportProvider(private val context: Context) {

    /**
     * Resolved through PassportApiHolder on every access rather than kept in a field.
     */
    private val api: PassportApi
        get() = PassportApiHolder.get(context)


    suspend fun getToken(uid: Uid, credentials: Credentials?): TokenResult {
        // withContext runs the blocking API call on Dispatchers.IO. It then
        // resumes the caller in its own context with the result.
        return withContext(Dispatchers.IO) {
            // Credentials decide which API overload is used; both overloads map errors the same
            // way.
            return@withContext if (credentials != null) {
                fetchToken(uid, credentials)
            } else {
                fetchToken(uid)
            }
        }
    }

    suspend fun getAuthUrl(properties: AuthorizationUrlProperties): AuthUrlResult {
        return withContext(Dispatchers.IO) {
            return@withContext fetchAuthUrl(properties)
        }
    }

    suspend fun dropToken(token: String) {
        withContext(Dispatchers.IO) {
            dropTokenInternal(token)
        }
    }

    private fun dropTokenInternal(token: String) {
        try {
            api.dropToken(token)
        } catch (ex: Exception) {
            // Failures while dropping the token are ignored.
        }
    }

    /**
     * PassportIOException is caught before the general Exception, so network failures give
     * NetworkError and every other Exception gives AnotherError.
     */
    private fun fetchToken(uid: Uid): TokenResult {
        try {
            val oToken: PassportToken = api.getToken(uid)
            return TokenResult(oToken.value, TokenStatus.Success)
        } catch (ex: PassportIOException) {
            return TokenResult(null, TokenStatus.NetworkError)
        } catch (ex: Exception) {
            return TokenResult(null, TokenStatus.AnotherError)
        }
    }

    private fun fetchToken(uid: Uid, credentials: Credentials): TokenResult {
        try {
            val oToken: PassportToken = api.getToken(uid, credentials)
            return TokenResult(oToken.value, TokenStatus.Success)
        } catch (ex: PassportIOException) {
            return TokenResult(null, TokenStatus.NetworkError)
        } catch (ex: Exception) {
            return TokenResult(null, TokenStatus.AnotherError)
        }
    }

    /**
     * Catch order matters: each specific Passport exception comes before Exception, which turns
     * anything left into AnotherError, so every Exception ends as a result with a null url.
     */
    private fun fetchAuthUrl(properties: AuthorizationUrlProperties): AuthUrlResult {
        try {
            val url: String = api.getAuthorizationUrl(properties)
            return AuthUrlResult(url, AuthUrlStatus.Success)
        } catch (ex: PassportAccountNotFoundException) {
            return AuthUrlResult(null, AuthUrlStatus.AccountNotFoundError)
        } catch (ex: PassportAccountNotAuthorizedException) {
            return AuthUrlResult(null, AuthUrlStatus.AccountNotAuthorizedError)
        } catch (ex: PassportIOException) {
            return AuthUrlResult(null, AuthUrlStatus.NetworkError)
        } catch (ex: Exception) {
            return AuthUrlResult(null, AuthUrlStatus.AnotherError)
        }
    }

    fun extractUid(data: Intent): Uid {
        // Any failure to parse the result Intent propagates to the caller, which reports it as a
        // cancelled login.
        return LoginResult.from(data).uid
    }

    fun createLoginIntent(context: Context, properties: LoginProperties): Intent {
        return api.createLoginIntent(context, properties)
    }

    fun extractPhone(data: Intent): String? {
        // Returns null when the Intent has no phone-number extra.
        return data.getStringExtra("phone-number")
    }

    fun createBindPhoneIntent(context: Context, properties: BindPhoneProperties): Intent {
        return api.createBindPhoneIntent(context, properties)
    }

    fun startExperiments() {
        val intent = Intent(context, ExperimentsInternalTestActivity::class.java)
        // NEW_TASK is needed because the context here is the application context passed to
        // NativePassportProviderImpl.create, not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
