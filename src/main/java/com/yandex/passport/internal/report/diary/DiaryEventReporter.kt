/*
 * Sends diary analytics events through the base reporter. Each event is keyed by a ReportKeys
 * value and carries method name, parameter and index items as needed.
 */
package com.yandex.passport.internal.report.diary

import com.yandex.passport.internal.analytics.EventReporter
import com.yandex.passport.internal.report.IndexItem
import com.yandex.passport.internal.report.MethodNameItem
import com.yandex.passport.internal.report.ParamNameItem
import com.yandex.passport.internal.report.ParamValueItem
import com.yandex.passport.internal.report.ReportKeys
import com.yandex.passport.internal.report.reporters.BaseReporter

internal class DiaryEventReporter(
    eventReporter: EventReporter,
) : BaseReporter(eventReporter) {

    /**
     * The key embeds the method name, so each method gets its own event key, while the index goes
     * only into the items.
     */
    fun reportMethodCall(methodName: String, index: Int) {
        report(
            key = ReportKeys.Method.Call(methodName),
            MethodNameItem(methodName),
            IndexItem(index),
        )
    }

    /**
     * The key combines parameter name and value; the method name and index are sent only as items.
     */
    fun reportMethodParam(paramName: String, paramValue: String, methodName: String, index: Int) {
        report(
            key = ReportKeys.Param.Name(paramName).Value(paramValue),
            MethodNameItem(methodName),
            ParamNameItem(paramName),
            ParamValueItem(paramValue),
            IndexItem(index),
        )
    }

    /**
     * Reports the index alone, with no method or parameter data.
     */
    fun reportIndex(index: Int) {
        report(
            key = ReportKeys.Index,
            IndexItem(index),
        )
    }
}
