/*
 * Checks DataStoreManagerImpl over a real preferences DataStore file: a read falls back to the
 * request's default, an edit is read back, and deleting the key, even twice, brings the default
 * back.
 */
package com.yandex.passport.internal.storage.datastore

import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DataStoreManagerImplTest {
    @Test
    fun getEditAndDeleteAPreference() = runBlocking {
        // The DataStore lives in this scope; the SupervisorJob keeps one failed child from
        // cancelling it, and the scope is cancelled when the test ends.
        val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
        val file = File(RuntimeEnvironment.getApplication().filesDir, "test.preferences_pb")
        val manager = DataStoreManagerImpl(PreferenceDataStoreFactory.create(scope = scope) { file })
        val key = stringPreferencesKey("name")
        // "none" is what getPreference returns while the key is absent.
        val request = PreferenceRequest(key, "none")
        assertEquals("none", manager.getPreference(request))
        manager.editPreference(key, "x")
        assertEquals("x", manager.getPreference(request))
        manager.deletePreference(key)
        // Deleting a key that is already gone must not throw.
        manager.deletePreference(key)
        assertEquals("none", manager.getPreference(request))
        scope.cancel()
    }
}
