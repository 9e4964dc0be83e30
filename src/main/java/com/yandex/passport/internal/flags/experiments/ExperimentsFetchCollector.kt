/*
 * Takes the first result of an experiments fetch, logs it when logging is on, shows it in a short
 * toast over the activity, then cancels the given scope so collection stops.
 */
package com.yandex.passport.internal.flags.experiments

import android.widget.Toast
import com.yandex.passport.logging.LogLevel
import com.yandex.passport.logging.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.FlowCollector

internal class ExperimentsFetchCollector<T : Any>(
    private val activity: ExperimentsInternalTestActivity,
    private val scope: CoroutineScope
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Throws ClassCastException unless the emitted value is a Result.
        value as Result<*>
        if (Logger.isEnabled()) {
            Logger.log(LogLevel.DEBUG, null, "experimentsFetcher.result: $value")
        }
        Toast.makeText(activity, "experimentsFetcher.result: $value", Toast.LENGTH_SHORT).show()
        scope.cancel()
    }
}
