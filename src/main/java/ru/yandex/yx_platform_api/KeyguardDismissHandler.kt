/*
 * Reports the outcome of a keyguard dismiss request to a Flutter method call as an integer: 2 on
 * success, 1 when cancelled and 0 on error. It can only be used on API 26 and above.
 */
package ru.yandex.yx_platform_api

import android.app.KeyguardManager
import android.app.KeyguardManager.KeyguardDismissCallback
import android.os.Build
import androidx.annotation.RequiresApi
import io.flutter.plugin.common.MethodChannel

/**
 * Callback for [KeyguardManager.requestDismissKeyguard].
 */
@RequiresApi(Build.VERSION_CODES.O)
internal class KeyguardDismissHandler(
    private val result: MethodChannel.Result
) : KeyguardDismissCallback() {

    private fun reply(status: Int) {
        result.success(status)
    }

    override fun onDismissCancelled() = reply(1)

    override fun onDismissError() = reply(0)

    override fun onDismissSucceeded() = reply(2)
}
