/*
 * Turns a Result into a "result" item: success goes through convert, and failure becomes "error:"
 * plus the exception's message.
 */
package com.yandex.passport.internal.report

class ResultReportItem<T : Any?>(
    result: Result<T>,
    private val convert: (T) -> String = { it.toString() },
) : ReportItem {

    override val name: String = "result"

    override val value: String = result.fold(convert) {
        "error:${it.message}"
    }
}
