package util

import android.content.Context
import android.content.Intent
import android.os.Bundle

object IntentUtils {
    /** An intent of [activity] with [extras]. */
    fun createIntent(context: Context, activity: Class<*>, extras: Bundle): Intent = Intent(context, activity).putExtras(extras)
}

/** Errors, to the SDK's logger. */
object Logger {
    fun error(message: String) = com.yandex.passport.logging.Logger.log(com.yandex.passport.logging.LogLevel.ERROR, null, message)
}
