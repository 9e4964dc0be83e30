/*
 * Assembles the items for an experiments report: the accounts snapshot, the process name, then the
 * holder's items for a null argument.
 */
package com.yandex.passport.internal.report

import com.yandex.passport.internal.ContextUtils
import com.yandex.passport.internal.flags.experiments.ExperimentsHolder

internal class ExperimentsReportProvider(
    private val experimentsHolder: ExperimentsHolder,
    private val contextUtils: ContextUtils,
) {
    /**
     * The process name is looked up on the first report and then cached for this instance.
     */
    private val lazyName: String by lazy {
        contextUtils.getProcessName()
    }

    fun getReportItems(): List<ReportItem> {
        return listOf(AccountsSnapshot.item, ExperimentsNameItem(lazyName)) + experimentsHolder.getItems(null)
    }
}
