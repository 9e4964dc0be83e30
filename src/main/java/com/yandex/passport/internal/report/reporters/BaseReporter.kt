package com.yandex.passport.internal.report.reporters

import com.yandex.passport.internal.analytics.EventReporter
import com.yandex.passport.internal.report.ReportItem
import com.yandex.passport.internal.report.ReportKey

/** Reports events, each named by its key and carrying its items. */
internal abstract class BaseReporter(private val eventReporter: EventReporter) {
    protected fun report(key: ReportKey, vararg items: ReportItem) =
        eventReporter.analyticsTracker.report(key.event, items.associate { it.name to it.value })
}
