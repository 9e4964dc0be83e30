package com.yandex.passport.internal.util

import android.content.Context
import android.content.Intent
import com.yandex.passport.internal.ui.router.GlobalRouterActivity

/** Whether the app offers the native sign-in: its manifest declares the domik's host. */
object NativeFlowUtil {
    fun isAvailable(context: Context): Boolean =
        Intent(context, GlobalRouterActivity::class.java).resolveActivity(context.packageManager) != null
}
