/*
 * Reports a throwable's message; a null or blank message gives an empty value and an item marked
 * not loggable.
 */
package com.yandex.passport.internal.report

class ThrowableMessageReportItem(th: Throwable) : ReportItem {

    override val name: String = "throwable-message"

    override val value: String = th.message ?: ""

    override val isLoggable: Boolean = !th.message.isNullOrBlank()
}
