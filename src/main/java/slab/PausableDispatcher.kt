/*
 * Wraps another coroutine dispatcher so that blocks dispatched while paused wait in a FIFO queue
 * and are forwarded to it in arrival order once resumed; it starts paused. Because dispatch and
 * resume share the instance lock, a block dispatched during a resume waits until the queue is
 * drained, which keeps the order.
 */
package slab

import com.yandex.passport.logging.LogLevel
import com.yandex.passport.logging.Logger
import kotlinx.coroutines.CoroutineDispatcher
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.CoroutineContext

/**
 * Queues dispatched blocks while paused and hands them to the wrapped dispatcher once resumed.
 */
class PausableDispatcher(
    private val wrapped: CoroutineDispatcher) : CoroutineDispatcher() {

    /**
     * Starts true, so nothing reaches the wrapped dispatcher until the first resume.
     */
    @Volatile
    private var paused = true
    /**
     * These sequence numbers appear only in verbose log lines.
     */
    private val counter = AtomicInteger()
    private val pausedQueue = LinkedBlockingQueue<PendingTask>()

    @Synchronized
    override fun dispatch(context: CoroutineContext, block: Runnable) {
        val task = PendingTask(counter.incrementAndGet(), context, block, wrapped)
        if (paused) {
            pausedQueue.offer(task)
        } else {
            task.execute()
        }
    }

    fun pause() {
        paused = true
    }

    fun cancel() {
        paused = true
        // Dropped blocks are never handed to any dispatcher.
        pausedQueue.clear()
    }

    @Synchronized
    fun resume() {
        paused = false
        val iterator = pausedQueue.iterator()
        while(iterator.hasNext()) {
            val task = iterator.next()
            iterator.remove()
            task.execute()
        }
    }

    inner class PendingTask(
        private val id: Int,
        private val context: CoroutineContext,
        private val runnable: Runnable,
        private val original: CoroutineDispatcher) {

        fun execute() {
            if (Logger.isEnabled()) {
                Logger.log(LogLevel.VERBOSE, null, "$original dispatch $id")
            }
            original.dispatch(context, runnable)
        }
    }
}
