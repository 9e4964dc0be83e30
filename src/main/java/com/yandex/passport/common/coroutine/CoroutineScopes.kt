package com.yandex.passport.common.coroutine

import android.app.Activity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob

/** The coroutine scopes of screens. */
class CoroutineScopes {
    /** [activity]'s lifecycle scope (an AndroidX activity's). */
    fun scopeFor(activity: Activity): CoroutineScope = (activity as LifecycleOwner).lifecycleScope
}

/** A scope under this one whose failing coroutines don't cancel it. */
fun CoroutineScope.wrap(): CoroutineScope = CoroutineScope(coroutineContext + SupervisorJob(coroutineContext[Job]))
