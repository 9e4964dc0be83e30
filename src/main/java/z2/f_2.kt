package z2

import android.content.Context
import android.os.Bundle
import util.IntentUtils

/** IntentUtils under its obfuscated name. */
object f_2 {
    fun a(context: Context, activity: Class<*>, extras: Bundle) = IntentUtils.createIntent(context, activity, extras)
}
