// Stand-in for the Flutter engine (not served by any registry): FlutterLifecycleAdapter.
package yf

import androidx.lifecycle.Lifecycle
import vf.c_2

object a_2 {
    /** getActivityLifecycle. */
    @JvmStatic
    fun a(binding: c_2): Lifecycle = binding.lifecycle
}
