/*
 * Provides a coroutine scope on the configured dispatcher whose supervisor job is created lazily
 * or replaced on restart. Every installed job reports a session-close event when it completes or
 * is cancelled.
 */
package com.yandex.passport.sloth

import com.yandex.passport.common.Disposable
import com.yandex.passport.common.coroutine.CoroutineDispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.CoroutineContext

class SlothCoroutineScope(
    private val coroutineDispatchers: CoroutineDispatchers,
    private val reporter: Reporter,
) : CoroutineScope, Disposable {

    override val coroutineContext: CoroutineContext
        get() = coroutineDispatchers.dispatcher() + getOrCreateJob()

    private var job: Job? = null
        set(value) {
            field = value
            // Reports the session close once the job completes.
            value?.invokeOnCompletion {
                reporter.report(SlothEvent.SessionCloseEvent)
            }
        }

    private fun getOrCreateJob(): Job = job ?: SupervisorJob().also { job = it }

    fun restart(coroutineContext: CoroutineContext) {
        job?.cancel()
        // Cancelling the old job triggers its close report. The new supervisor is a child of the
        // caller's job, so cancelling that parent also ends this scope.
        job = SupervisorJob(coroutineContext[Job])
    }

    override fun close() {
        getOrCreateJob().cancel()
    }
}
