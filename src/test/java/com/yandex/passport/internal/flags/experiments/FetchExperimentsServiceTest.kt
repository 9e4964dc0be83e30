/*
 * Runs the experiments fetch job by hand and checks what it stores. App startup has already
 * scheduled exactly one pending job, for FetchExperimentsService. The test calls the protected
 * onHandleWork through reflection three times: with a production extra, with no extra, and with an
 * unreadable extra. The backend's response changes between calls.
 */
package com.yandex.passport.internal.flags.experiments

import android.app.job.JobScheduler
import android.content.Intent
import android.os.Parcelable
import androidx.core.app.JobIntentService
import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.di.getPassportProcessGlobalComponent
import com.yandex.passport.internal.flags.ExperimentFlag
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import signin.WithSignInBackend

@RunWith(RobolectricTestRunner::class)
class FetchExperimentsServiceTest : WithSignInBackend() {
    companion object {
        /** As in a new process: JobIntentService keeps its queues, bound to the first app's job scheduler, in a static. */
        @BeforeClass @JvmStatic
        fun newProcess() = (JobIntentService::class.java.getDeclaredField("sClassWorkEnqueuer").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    @Test
    fun theStartQueuesTheFetchWhichStoresTheServedExperimentsThatTheRestrictionsLeaveIn() {
        val component = getPassportProcessGlobalComponent()
        val jobs = component.context.getSystemService(JobScheduler::class.java).allPendingJobs
        assertEquals(listOf(FetchExperimentsService::class.java.name), jobs.map { it.service.className })
        // Restrictions decide which served experiments are stored. new_only requires version 1000
        // or more, other_app requires app id com.other, and color lists two conditions. Only sloth
        // and color are kept, so this app passes color's restriction and fails the other two.
        val response = """{"experiments": {"sloth": "1", "color": "red", "new_only": "1", "other_app": "1"},
            "restrictions": {"new_only": [{"operator": "MORE_OR_EQUAL", "version": 1000}],
                "other_app": [{"operator": "EQUAL", "app_ids": ["com.other"]}],
                "color": [{"operator": "EQUAL", "app_ids": ["com.lorverel.app"]}, {"operator": "LESS_OR_EQUAL", "version": 1000}]}}"""
        backend.experiments = response
        val service = Robolectric.buildService(FetchExperimentsService::class.java).create().get()
        // onHandleWork is protected in JobIntentService, so reflection makes it callable without
        // queueing work.
        val onHandleWork = FetchExperimentsService::class.java.getDeclaredMethod("onHandleWork", Intent::class.java)
        onHandleWork.isAccessible = true
        onHandleWork(service, Intent().putExtra(FetchExperimentsService.KEY_ENVIRONMENT, Environment.PRODUCTION as Parcelable))
        assertEquals(setOf("sloth", "color"), component.experimentsHolder.keys)
        assertTrue(component.features.sloth.isEnabled)
        assertEquals("red", component.flagResolver[ExperimentFlag("color")])

        backend.experiments = """{"experiments": {"color": "blue"}}"""
        // An intent with no environment extra still fetches. The stored set is replaced, not
        // merged: color becomes blue and sloth is gone, as the key check below shows.
        onHandleWork(service, Intent())
        assertEquals("blue", component.flagResolver[ExperimentFlag("color")])
        // an unreadable extra is reported and production fetched; a failed fetch keeps what is stored
        backend.experiments = "not json"
        onHandleWork(service, Intent().putExtra(FetchExperimentsService.KEY_ENVIRONMENT, Intent()))
        assertEquals(setOf("color"), component.experimentsHolder.keys)
        // Three calls made three requests to the experiments path, so the unreadable extra did not
        // stop the fetch.
        assertEquals(3, backend.paths.count { it == "experiments" })
    }
}
