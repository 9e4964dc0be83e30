package com.yandex.passport.internal.di

import com.yandex.passport.common.ui.lang.UiLanguage
import com.yandex.passport.internal.flags.experiments.Operator
import com.yandex.passport.internal.network.backend.BackendImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class ComponentGraphTest {
    @Test
    fun eachFactoryIsReachedFromTheComponent() {
        val component = getPassportProcessGlobalComponent()
        assertSame(component.eventReporter, component.eventReporter)
        assertTrue(component.backend is BackendImpl)
        assertEquals("com.lorverel.app", component.applicationDetailsProvider.applicationPackageName)
        assertEquals(component.properties.pushSettings.build().connectTimeoutMillis, component.okHttpClient.okHttpClient.connectTimeoutMillis)
        assertSame(component.context, component.experimentsHolder.context)
        // the evaluator answers the negation of the check: the app's own id is in the list
        assertFalse(component.restrictionEvaluator.matchesAppIdList(Operator.EQUAL, listOf("com.lorverel.app")))
        assertEquals(UiLanguage(Locale.getDefault().language), component.uiLanguage)
        assertSame(component.applicationDetailsProvider, component.networkClientCore.applicationDetailsProvider)
        assertNotNull(component.backendClient)
    }
}
