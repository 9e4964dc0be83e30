/*
 * Checks that ExperimentsReportProvider reports a snapshot item, then the process name, then each
 * held experiment in key order.
 */
package com.yandex.passport.internal.report

import com.yandex.passport.internal.ContextUtils
import com.yandex.passport.internal.di.getPassportProcessGlobalComponent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ExperimentsReportProviderTest {
    @Test
    fun itemsAreTheSnapshotTheProcessAndTheCurrentExperiments() {
        val component = getPassportProcessGlobalComponent()
        // The map gives b before a, so the a-before-b order expected below comes from the holder
        // or the provider, not from this input.
        component.experimentsHolder.update(mapOf("b" to "2", "a" to "1"))
        val items = ExperimentsReportProvider(component.experimentsHolder, ContextUtils(component.context)).getReportItems()
        assertEquals(
            listOf("snapshot" to "accounts", "experiments_process" to "com.lorverel.app", "a" to "1", "b" to "2"),
            items.map { it.name to it.value },
        )
    }
}
