/*
 * Reads the default display's refresh rate through the deprecated defaultDisplay path. The float
 * rate is truncated to Int, and the result is -1 when no WindowManager or display is available.
 */
package app.device

import android.content.Context
import android.view.WindowManager

object DisplayUtils {

  @Suppress("DEPRECATION")
  fun getRefreshRate(context: Context): Int {
    return queryRefreshRate(context)
  }

  @Suppress("DEPRECATION")
  private fun queryRefreshRate(context: Context): Int {
    val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
    val display = windowManager?.defaultDisplay
    return display?.refreshRate?.toInt() ?: -1
  }
}
