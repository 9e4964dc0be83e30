package com.yandex.passport.internal.report

/** One named value of a report. */
interface ReportItem {
    val name: String
    val value: String

    /** Whether the item goes to the log too. */
    val isLoggable: Boolean get() = true
}

/** The name of the process whose experiments a report gives. */
class ExperimentsNameItem(override val value: String) : ReportItem {
    override val name: String = "experiments_process"
}

/** The kind of snapshot a report of the process state is: it comes first in such a report. */
object AccountsSnapshot {
    val item: ReportItem = object : ReportItem {
        override val name = "snapshot"
        override val value = "accounts"
    }
}

/** The place of an entry in a report. */
class IndexItem(index: Int) : ReportItem {
    override val name = "index"
    override val value = index.toString()
}

class MethodNameItem(override val value: String) : ReportItem {
    override val name = "method_name"
}

class ParamNameItem(override val value: String) : ReportItem {
    override val name = "param_name"
}

class ParamValueItem(override val value: String) : ReportItem {
    override val name = "param_value"
}
