/*
 * Fades a view from fully transparent to opaque over one second, starting the animator
 * immediately.
 */
package com.yandex.passport.internal.ui.bouncer.loading

import android.view.View
import animation.animator
import time.time

internal fun View.fadeIn() {
    animator {
        targets {
            invoke(this@fadeIn) {
                alpha(0f, 1f)
            }
        }
        duration(time(seconds = 1))
    }.start()
}
