/*
 * Walks one flag, sloth, through each source the flag resolver consults, changing one source at a
 * time. After each change it checks that the resolver and the feature's isEnabled agree. The order
 * shows precedence: name lists, then a per-flag experiment value, then the stored feature-flag
 * file, then overrides, then the debug panel preference.
 */
package com.yandex.passport.internal.flags

import android.content.Context
import com.yandex.passport.internal.di.getPassportProcessGlobalComponent
import com.yandex.passport.internal.features.DearDiary
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FlagResolverTest {
    @Test
    fun resolveFollowsTheChainAndFeaturesReadThroughIt() {
        val component = getPassportProcessGlobalComponent()
        val sloth = component.features.sloth
        val storedFlags = File(component.context.filesDir, "passport_featureFlagValues")
        val debugPanel = component.context.getSharedPreferences("passport_debug_panel", Context.MODE_PRIVATE)
        // Asserts both the resolver's answer and the feature's own switch, so the two must read
        // the flag the same way.
        fun check(expected: Boolean) {
            assertEquals(expected, component.flagResolver[sloth.featureFlag])
            assertEquals(expected, sloth.isEnabled)
        }
        check(false)
        component.experimentsHolder.update(mapOf("enabled_flag_names" to """["sloth"]"""))
        check(true)
        // the overrides add to the experiments' name lists; the disabled list decides
        component.experimentsOverrides.setOverride("disabled_flag_names", """["sloth"]""")
        check(false)
        // A per-flag experiment value "1" turns sloth back on while the disabled-list override is
        // still set.
        component.experimentsHolder.update(mapOf("sloth" to "1"))
        check(true)
        // The stored feature-flag file in filesDir outranks the experiments: its "0" turns the
        // flag off again.
        storedFlags.writeText("""{"sloth":"0"}""")
        check(false)
        // An override "1" outranks the stored file.
        component.experimentsOverrides.setOverride("sloth", "1")
        check(true)
        debugPanel.edit().putString("sloth", "yes").commit()
        check(false) // unparsable: the default, whatever comes after
        // A parsable debug-panel value enables the flag again, above the override and the file.
        debugPanel.edit().putString("sloth", "1").commit()
        check(true)

        // a feature without its own switch reads the stored feature flags only
        val diary = DearDiary(component.flagResolver)
        component.experimentsOverrides.setOverride("dear_diary", "1")
        assertFalse(diary.isEnabled)
        storedFlags.writeText("""{"dear_diary":"1"}""")
        assertTrue(diary.isEnabled)
        // A list flag that no source sets resolves to its default, here ["x"].
        assertEquals(listOf("x"), component.flagResolver[StringListFlag("list", listOf("x"))])
    }
}
