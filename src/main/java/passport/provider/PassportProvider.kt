package passport.provider

import android.content.Context
import android.content.Intent

import com.yandex.passport.api.exception.a_2
import com.yandex.passport.api.exception.b_2
import com.yandex.passport.api.exception.n_2
import com.yandex.passport.api.f0_2
import com.yandex.passport.api.i_2
import com.yandex.passport.api.p_2
import com.yandex.passport.api.s0_2
import com.yandex.passport.api.t_2
import com.yandex.passport.api.u0_2
import com.yandex.passport.api.v_2
import com.yandex.passport.api.w_2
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
     * This is a getter, not a stored field: the API object is fetched from PassportApiHolder on
     * every access.
     */
    private val api: p_2
        get() = PassportApiHolder.get(context)


    suspend fun getToken(uid: u0_2, credentials: w_2?): TokenResult {
        // withContext runs the blocking API call on Dispatchers.IO. It then
        // resumes the caller in its own context with the result.
        return withContext(Dispatchers.IO) {
            // Credentials select the two-argument API call; null uses the uid-only call.
            return@withContext if (credentials != null) {
                fetchToken(uid, credentials)
            } else {
                fetchToken(uid)
            }
        }
    }

    suspend fun getAuthUrl(properties: t_2): AuthUrlResult {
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
        // Every exception is swallowed, so dropToken always completes normally and its caller
        // replies with success.
        try {
            api.c(token)
        } catch (ex: Exception) {
            // Failures while dropping the token are ignored.
        }
    }

    private fun fetchToken(uid: u0_2): TokenResult {
        try {
            val oToken: s0_2 = api.h(uid)
            return TokenResult(oToken.value, TokenStatus.Success)
        } catch (ex: n_2) {
            return TokenResult(null, TokenStatus.NetworkError)
        } catch (ex: Exception) {
            return TokenResult(null, TokenStatus.AnotherError)
        }
    }

    private fun fetchToken(uid: u0_2, credentials: w_2): TokenResult {
        try {
            val oToken: s0_2 = api.b(uid, credentials)
            return TokenResult(oToken.value, TokenStatus.Success)
        } catch (ex: n_2) {
            return TokenResult(null, TokenStatus.NetworkError)
        } catch (ex: Exception) {
            return TokenResult(null, TokenStatus.AnotherError)
        }
    }

    private fun fetchAuthUrl(properties: t_2): AuthUrlResult {
        try {
            val url: String = api.getAuthorizationUrl(properties)
            return AuthUrlResult(url, AuthUrlStatus.Success)
        } catch (ex: b_2) {
            return AuthUrlResult(null, AuthUrlStatus.AccountNotFoundError)
        } catch (ex: a_2) {
            return AuthUrlResult(null, AuthUrlStatus.AccountNotAuthorizedError)
        } catch (ex: n_2) {
            return AuthUrlResult(null, AuthUrlStatus.NetworkError)
        } catch (ex: Exception) {
            return AuthUrlResult(null, AuthUrlStatus.AnotherError)
        }
    }

    fun extractUid(data: Intent): u0_2 {
        return i_2.d(data).u()
    }

    fun createLoginIntent(context: Context, properties: f0_2): Intent {
        return api.createLoginIntent(context, properties)
    }

    fun extractPhone(data: Intent): String? {
        // Returns null when the result Intent carries no "phone-number" extra.
        return data.getStringExtra("phone-number")
    }

    fun createBindPhoneIntent(context: Context, properties: v_2): Intent {
        return api.createBindPhoneIntent(context, properties)
    }

    fun startExperiments() {
        val intent = Intent(context, ExperimentsInternalTestActivity::class.java)
        // The stored context is the one passed to the constructor, and create passes an
        // application context. Starting an activity from a non-Activity context requires a new
        // task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
