package result

import android.content.Intent

/** An activity's result code: OK, cancelled or another. */
sealed class ResultCode {
    object Ok : ResultCode()
    object Canceled : ResultCode()
    data class Other(val code: Int) : ResultCode()
}

/** What a standalone screen answered its caller. */
data class StandaloneResult(val resultCode: ResultCode, val intent: Intent?)
