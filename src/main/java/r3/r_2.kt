package r3

import android.view.View
import android.view.inputmethod.InputMethodManager

object r_2 {
    /** Hides the soft keyboard of [view]'s window. */
    fun b(view: View) {
        view.context.getSystemService(InputMethodManager::class.java)?.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
