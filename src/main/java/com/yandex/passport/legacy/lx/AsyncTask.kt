package com.yandex.passport.legacy.lx

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.function.Consumer

/** Work on a background thread. */
object AsyncTask {
    private val executor = Executors.newCachedThreadPool()

    /** Runs [runnable] in the background; cancelling interrupts it. */
    @JvmStatic
    fun create(runnable: Runnable): AvatarLoadingTask = executor.submit(runnable).let { AvatarLoadingTask { it.cancel(true) } }

    /** [callable]'s work, run by [Task.subscribe]. */
    @JvmStatic
    fun <T> fromCallable(callable: Callable<T>) = Task(callable)

    class Task<T>(private val callable: Callable<T>) {
        fun start() = this

        /** Runs the work in the background and hands its result, or its failure, to the main thread. */
        fun subscribe(onSuccess: Consumer<T>, onError: Consumer<Throwable>): AvatarLoadingTask {
            val main = Handler(Looper.getMainLooper())
            return create { runCatching(callable::call).let { main.post { it.fold(onSuccess::accept, onError::accept) } } }
        }
    }
}
