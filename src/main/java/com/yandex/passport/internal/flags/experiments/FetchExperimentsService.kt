/*
 * Fetches experiments for an environment as queued background work: enqueueWork puts the
 * environment into an Intent, and onHandleWork reads it back and blocks on the suspend fetch
 * through the process-global experiments fetcher.
 */
package com.yandex.passport.internal.flags.experiments

import android.content.Context
import android.content.Intent
import android.os.Parcelable
import androidx.core.app.JobIntentService
import com.yandex.passport.common.util.runBlockingTask
import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.di.PassportProcessGlobalComponentProvider

internal class FetchExperimentsService : JobIntentService() {

    override fun onHandleWork(intent: Intent) {
        val environment = getEnvironmentExtra(intent)
        // onHandleWork runs on a JobIntentService worker thread, so blocking here until the fetch
        // finishes keeps the job alive for its whole run.
        runBlockingTask { fetchExperiments(environment) }
    }

    private fun getEnvironmentExtra(intent: Intent): Environment {
        // A missing extra and a failed read both fall back to PRODUCTION; the failed read is also
        // reported as an error.
        var environment: Environment? = try {
            intent.getParcelableExtra(KEY_ENVIRONMENT)
        } catch (t: Throwable) {
            PassportProcessGlobalComponentProvider.getPassportProcessGlobalComponent()
                .eventReporter.reportError(t)
            null
        }
        if (environment == null) {
            environment = Environment.PRODUCTION
        }
        return environment
    }

    companion object {

        /**
         * Extra key under which the Environment Parcelable travels in the work Intent.
         */
        const val KEY_ENVIRONMENT = "environment"
        /** The id of this service's job; no other job of the app uses it. */
        private const val JOB_ID = 1000

        /** Queues a fetch of [environment]'s experiments, run by this service off the main thread. */
        fun enqueueWork(context: Context, environment: Environment) = JobIntentService.enqueueWork(
            context, FetchExperimentsService::class.java, JOB_ID, Intent().putExtra(KEY_ENVIRONMENT, environment as Parcelable),
        )

        suspend fun fetchExperiments(environment: Environment) {
            PassportProcessGlobalComponentProvider.getPassportProcessGlobalComponent()
                .experimentsFetcher.fetch(environment)
        }
    }
}
