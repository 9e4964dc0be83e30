/*
 * Records Passport method calls and UI route intents in the diary, but only while the DearDiary
 * feature is enabled. Each record launches a coroutine that first stores a DiaryMethod stamped
 * with the clock's current time and then passes the arguments to the arguments recorder. Both
 * entry points return the launched Job, or null when the feature is off.
 */
package com.yandex.passport.internal.report.diary

import android.os.Bundle
import com.yandex.passport.common.Clock
import com.yandex.passport.common.coroutine.CoroutineDispatchers
import com.yandex.passport.internal.database.diary.DiaryMethod
import com.yandex.passport.internal.features.DearDiary
import com.yandex.passport.internal.methods.PassportMethods
import com.yandex.passport.internal.ui.router.RouteAction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class DiaryRecorder(
    private val dearDiaryFeature: DearDiary,
    private val clock: Clock,
    private val entityRecorder: DiaryEntityRecorder,
    private val argumentsRecorder: ArgumentsRecorder,
    coroutineDispatchers: CoroutineDispatchers,
) {

    /**
     * This scope runs on the main dispatcher; the entity recorder switches to IO itself.
     */
    private val scope = CoroutineScope(coroutineDispatchers.main)
    private fun isEnabled() = dearDiaryFeature.isEnabled

    fun recordIntentData(roadSign: RouteAction, bundle: Bundle, correction: String?): Job? {
        if (!isEnabled()) return null
        return scope.launch {
            // A non-null correction replaces the route action's name in both the stored entity and
            // the intent arguments.
            val name = correction ?: roadSign.name
            entityRecorder.recordMethodEntity(
                DiaryMethod(
                    name = name,
                    isUiMethod = true,
                    issuedAt = clock.currentTimeMillis()
                )
            )
            argumentsRecorder.recordIntent(name, roadSign, bundle)
        }
    }

    fun <T> recordMethod(method: PassportMethods<T>): Job? {
        if (!isEnabled()) return null
        return scope.launch {
            entityRecorder.recordMethodEntity(
                DiaryMethod(
                    name = method.name,
                    isUiMethod = false,
                    issuedAt = clock.currentTimeMillis()
                )
            )
            argumentsRecorder.record(method)
        }
    }
}
