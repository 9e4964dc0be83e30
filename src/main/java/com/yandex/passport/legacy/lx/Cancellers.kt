package com.yandex.passport.legacy.lx

/** Work under way that can be stopped. */
fun interface AvatarLoadingTask {
    fun cancel()
}

/** Stops all the work added, at once. */
class Cancellers {
    private val tasks = mutableListOf<AvatarLoadingTask>()

    fun add(task: AvatarLoadingTask) {
        tasks += task
    }

    fun cancel() {
        tasks.forEach(AvatarLoadingTask::cancel)
        tasks.clear()
    }
}

/** One work under way per key: adding another stops the one before it. */
class KeyedCancellers {
    private val tasks = mutableMapOf<Int, AvatarLoadingTask>()

    fun add(key: Int, task: AvatarLoadingTask) {
        tasks.put(key, task)?.cancel()
    }

    fun cancel() {
        tasks.values.forEach(AvatarLoadingTask::cancel)
        tasks.clear()
    }
}
