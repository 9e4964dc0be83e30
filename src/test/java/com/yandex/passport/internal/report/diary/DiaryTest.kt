/*
 * Covers the diary: recording dispatched methods and intent data into the diary database behind a
 * feature flag, the upload DAO wrapper that claims, counts and deletes rows, and the formatting
 * and analytics events of entries. Rows are read back with raw SQL through rows, and writes that
 * finish later are waited for by idling the main looper.
 */
package com.yandex.passport.internal.report.diary

import android.os.Looper
import androidx.core.os.bundleOf
import com.yandex.passport.api.Uid
import com.yandex.passport.common.coroutine.CoroutineDispatchers
import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.database.diary.DiaryMethod
import com.yandex.passport.internal.database.diary.DiaryParameter
import com.yandex.passport.internal.database.diary.DiaryUpload
import com.yandex.passport.internal.di.getPassportProcessGlobalComponent
import com.yandex.passport.internal.methods.PassportMethods
import com.yandex.passport.internal.methods.requester.requestMethodBlocking
import com.yandex.passport.internal.ui.router.RouteAction
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DiaryTest {
    private val component = getPassportProcessGlobalComponent()

    /**
     * Joins each row's columns with "|"; the string template turns a null column into "null", as
     * in "a|300|null".
     */
    private fun rows(sql: String) = component.diaryDatabase.openHelper.readableDatabase.query(sql).use { c ->
        generateSequence { if (c.moveToNext()) (0 until c.columnCount).joinToString("|") { "${c.getString(it)}" } else null }.toList()
    }

    /**
     * Up to 2000 rounds of idling the main looper and sleeping 5 ms, about ten seconds plus idle
     * time, then asserts the condition so a timeout fails the test.
     */
    private fun idleUntil(done: () -> Boolean) {
        repeat(2000) { if (!done()) shadowOf(Looper.getMainLooper()).idle().also { Thread.sleep(5) } }
        assertTrue(done())
    }

    /**
     * Waits for a recording job to end; a null job throws through the !!, so it is only used where
     * recording is on.
     */
    private fun Job?.finish() = idleUntil { !this!!.isActive }

    @Test
    fun dispatchedMethodsAndIntentsAreRecordedOnlyWithTheFeatureOn() {
        val recorder = component.diaryRecorder
        val remove = PassportMethods.RemoveAccountMethod(Uid(Environment.PRODUCTION, 7))
        component.methodDispatcher.requestMethodBlocking(remove)
        // With the flag off, recordIntentData returns no job and the dispatched removal leaves
        // diary_method empty.
        assertNull(recorder.recordIntentData(RouteAction("login"), bundleOf("uid" to 7), null))
        assertEquals(emptyList<String>(), rows("SELECT name FROM diary_method"))

        // Writing the feature flag file turns dear_diary on for the calls that follow in the same
        // process.
        File(component.context.filesDir, "passport_featureFlagValues").writeText("""{"dear_diary":"1"}""")
        component.methodDispatcher.requestMethodBlocking(remove)
        // Method recording completes after the dispatch returns, so the test waits until the
        // parameter row has landed.
        idleUntil { rows("SELECT name FROM diary_parameter").isNotEmpty() }
        recorder.recordIntentData(RouteAction("login"), bundleOf("uid" to 7), null).finish()
        // The third argument replaces the recorded method name: this call is stored as relogin
        // while its route parameter is still login; with an empty bundle no uid parameter is
        // added.
        recorder.recordIntentData(RouteAction("login"), bundleOf(), "relogin").finish()
        // Dispatched methods are stored with isUiMethod 0 and intent data with 1.
        assertEquals(listOf("removeAccount|0", "login|1", "relogin|1"), rows("SELECT name, isUiMethod FROM diary_method ORDER BY id"))
        assertEquals(
            listOf("removeAccount|uid|${remove.uid}", "login|route|login", "login|uid|7", "relogin|route|login"),
            rows("SELECT methodName, name, value FROM diary_parameter ORDER BY id"),
        )
    }

    @Test
    fun uploadsClaimCountAndDeleteTheirRows() = runBlocking {
        val wrapper = component.diaryUploadDaoWrapper
        // A separate recorder over the same DAO writes rows directly, without the feature flag or
        // the dispatcher.
        val entities = DiaryEntityRecorder(CoroutineDispatchers(), component.diaryDatabase.diaryDao())
        // With no rows both timestamps read as 0.
        assertEquals(0L, wrapper.getFirstIssueTimestamp())
        assertEquals(0L, wrapper.getLastUploadTimestamp())
        // Four entries: method a at 100, 150 and 300, method b at 200; only the parameter at 150
        // has value "w".
        for ((time, name) in listOf(100L to "a", 150L to "a", 200L to "b", 300L to "a")) {
            entities.recordMethodEntity(DiaryMethod(name = name, isUiMethod = false, issuedAt = time))
            entities.recordParameterEntity(DiaryParameter(name = "p$name", methodName = name, value = if (time == 150L) "w" else "v", issuedAt = time))
        }
        assertEquals(100L, wrapper.getFirstIssueTimestamp())

        val upload = wrapper.insertAndGet(DiaryUpload(uploadedAt = 500))
        // The first upload gets id 1 and keeps its uploadedAt of 500.
        assertEquals(DiaryUpload(1, 500), upload)
        assertEquals(500L, wrapper.getLastUploadTimestamp())
        // both bounds count; the rows counted become the upload's, so a second count finds none
        assertEquals(listOf(DiaryMethodCount("a", 2), DiaryMethodCount("b", 1)), wrapper.getMethodStats(100, 200, upload))
        // The range 100 to 200 holds a at 100 and 150 and b at 200, giving a=2 and b=1; the entry
        // at 300 is outside it.
        assertEquals(emptyList<DiaryMethodCount>(), wrapper.getMethodStats(100, 200, upload))
        // Parameter rows are claimed apart from method rows, so this first parameter count still
        // finds the three rows in range, split by value: pa with v at 100, pa with w at 150 and pb
        // with v at 200.
        assertEquals(
            listOf(DiaryParameterCount("pa", "a", "v", 1), DiaryParameterCount("pa", "a", "w", 1), DiaryParameterCount("pb", "b", "v", 1)),
            wrapper.getParameterStats(100, 200, upload),
        )

        // only uploaded rows go, up to and including the bound; the pending one at 300 stays
        wrapper.deleteUploaded(300)
        // Rows at 100, 150 and 200 belonged to the upload and are gone; the earliest remaining
        // entry is the pending one at 300.
        assertEquals(300L, wrapper.getFirstIssueTimestamp())
        assertEquals(listOf("a|300|null"), rows("SELECT methodName, issuedAt, uploadId FROM diary_parameter"))
        // Over the wide range 0 to 1000 only the pending a at 300 is left to claim.
        assertEquals(listOf(DiaryMethodCount("a", 1)), wrapper.getMethodStats(0, 1000, upload))
    }

    @Test
    fun formatterAndEventReporterMakeTheirEntries() {
        // The formatter joins an entry's key and value with a dash.
        assertEquals("uid-42", EntryFormatter(mapOf("uid" to "42").entries.single()).toString())
        // Clearing the log leaves only this reporter's events under the AnalyticsTracker tag for
        // the comparison.
        ShadowLog.clear()
        DiaryEventReporter(component.eventReporter).run {
            reportMethodCall("Login", 0)
            reportMethodParam("uid", "42", "Login", 1)
            reportIndex(2)
        }
        // Each event name carries the method or the parameter name and value, and every event
        // carries its index in its attributes.
        assertEquals(
            listOf(
                "diary.method.Login {method_name=Login, index=0}",
                "diary.param.uid.42 {method_name=Login, param_name=uid, param_value=42, index=1}",
                "diary.index {index=2}",
            ),
            ShadowLog.getLogsForTag("AnalyticsTracker").map { it.msg },
        )
    }
}
