/*
 * Supplies the analytics and experiment objects the factories call for. Each method constructs its
 * object from its arguments with nothing cached, so any sharing of an instance must come from the
 * caller.
 */
package com.yandex.passport.internal.di.module

import android.content.Context
import com.yandex.passport.common.Clock
import com.yandex.passport.internal.analytics.AnalyticsTracker
import com.yandex.passport.internal.analytics.EventReporter
import com.yandex.passport.internal.flags.experiments.ExperimentsConfig
import com.yandex.passport.internal.flags.experiments.ExperimentsHolder
import com.yandex.passport.internal.flags.experiments.RestrictionEvaluator

internal class AnalyticsModule {
    fun createEventReporter(analyticsTracker: AnalyticsTracker) = EventReporter(analyticsTracker)

    /**
     * The Context, Clock and config are passed through unchanged, in the constructor's order.
     */
    fun createExperimentsHolder(context: Context, clock: Clock, config: ExperimentsConfig) = ExperimentsHolder(context, clock, config)

    /** Restrictions are checked against this application's version code and package. */
    @Suppress("DEPRECATION")
    fun createRestrictionEvaluator(context: Context) =
        RestrictionEvaluator(context.packageManager.getPackageInfo(context.packageName, 0).versionCode, context.packageName)
}
