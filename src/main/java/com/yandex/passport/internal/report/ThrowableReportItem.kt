/*
 * Reports the throwable's full stack trace text under "throwable".
 */
package com.yandex.passport.internal.report

class ThrowableReportItem(th: Throwable) : ReportItem {

    override val name: String = "throwable"

    override val value: String = th.stackTraceToString()
}
