package com.yandex.passport.api

import android.app.Activity
import android.content.Intent
import com.yandex.passport.internal.Environment
import com.yandex.passport.sloth.SlothFinishResult
import result.ResultCode
import result.StandaloneResult

/** A screen's answer to its caller: its result code and data. */
public class PassportActivityResult(private val code: Int, public val intent: Intent? = null) {
    public fun resultCode(): Int = code
}

/** How a web screen of the SDK ended: cancelled, failed, its page's status, or an item the page performed. */
public sealed class PassportResult {
    public object Cancel : PassportResult()
    public data class Error(val throwable: Throwable) : PassportResult()
    public data class Sloth(val status: String, val message: String?) : PassportResult()
    public data class Performer(val action: String, val data: String?) : PassportResult()
}

public object ResultMapper {
    public const val KEY_EXCEPTION: String = "exception"

    /** Cancel gives RESULT_CANCELED; Performer RESULT_OK with `action` and `data`; Error 1 with `exception`; Sloth 2 with `status` and `message`. */
    public fun wrap(result: PassportResult): PassportActivityResult = when (result) {
        PassportResult.Cancel -> PassportActivityResult(Activity.RESULT_CANCELED)
        is PassportResult.Performer -> PassportActivityResult(Activity.RESULT_OK, Intent().putExtra("action", result.action).putExtra("data", result.data))
        is PassportResult.Error -> PassportActivityResult(Activity.RESULT_FIRST_USER, Intent().putExtra(KEY_EXCEPTION, result.throwable))
        is PassportResult.Sloth -> PassportActivityResult(Activity.RESULT_FIRST_USER + 1, Intent().putExtra("status", result.status).putExtra("message", result.message))
    }

    /** A page that finished with no errors was left; else it failed with them. */
    public fun fromSloth(result: SlothFinishResult): PassportResult =
        if (result.errors.isEmpty()) PassportResult.Cancel else PassportResult.Error(IllegalStateException(result.errors.joinToString { it.value }))
}

/** How a sign-in ended: signed in to [Success.uid], cancelled, or failed. */
public sealed class AuthResult {
    public data class Success(val uid: Uid) : AuthResult()
    public object Cancelled : AuthResult()
    public data class Failure(val throwable: Throwable) : AuthResult()

    public companion object {
        /** The result a standalone screen answered ([AuthResultConverter]'s encoding). */
        public fun fromActivityResult(result: StandaloneResult): AuthResult = when (val code = result.resultCode) {
            ResultCode.Ok -> Success(LoginResult.from(result.intent!!).uid)
            ResultCode.Canceled -> Cancelled
            is ResultCode.Other -> Failure(result.intent?.getSerializableExtra(ResultMapper.KEY_EXCEPTION) as? Throwable ?: IllegalStateException("result code ${code.code}"))
        }
    }
}

public object AuthResultConverter {
    /** Success gives RESULT_OK with the account as a login result; Cancelled RESULT_CANCELED; Failure 1 with `exception`. */
    public fun convert(result: AuthResult): PassportActivityResult = when (result) {
        is AuthResult.Success -> PassportActivityResult(
            Activity.RESULT_OK, Intent().putExtra(LoginResult.KEY_ENVIRONMENT, result.uid.environment.name).putExtra(LoginResult.KEY_UID, result.uid.value),
        )
        AuthResult.Cancelled -> PassportActivityResult(Activity.RESULT_CANCELED)
        is AuthResult.Failure -> ResultMapper.wrap(PassportResult.Error(result.throwable))
    }
}

public fun AuthResult.toApiResults(): PassportActivityResult = AuthResultConverter.convert(this)

/** How deleting an account forever ended. */
public sealed class DeleteForeverResult {
    public object Success : DeleteForeverResult()
    public object Cancelled : DeleteForeverResult()
    public data class Failure(val throwable: Throwable) : DeleteForeverResult()
    public object Forbidden : DeleteForeverResult()
}

public object DeleteForeverResultMapper {
    public fun toActivityResult(result: DeleteForeverResult): PassportActivityResult = PassportActivityResult(
        when (result) {
            DeleteForeverResult.Success -> Activity.RESULT_OK
            DeleteForeverResult.Cancelled -> Activity.RESULT_CANCELED
            is DeleteForeverResult.Failure -> Activity.RESULT_FIRST_USER
            DeleteForeverResult.Forbidden -> Activity.RESULT_FIRST_USER + 1
        },
    )
}
