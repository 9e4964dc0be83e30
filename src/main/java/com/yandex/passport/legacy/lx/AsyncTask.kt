package com.yandex.passport.legacy.lx

import java.util.concurrent.Executors

/** Work on a background thread. */
object AsyncTask {
    private val executor = Executors.newCachedThreadPool()

    /** Runs [runnable] in the background; cancelling interrupts it. */
    @JvmStatic
    fun create(runnable: Runnable): AvatarLoadingTask = executor.submit(runnable).let { AvatarLoadingTask { it.cancel(true) } }
}
