package util

import android.content.Context
import android.content.Intent
import android.os.Bundle

object IntentUtils {
    /** An intent of [activity] with [extras]. */
    fun createIntent(context: Context, activity: Class<*>, extras: Bundle): Intent = Intent(context, activity).putExtras(extras)
}
