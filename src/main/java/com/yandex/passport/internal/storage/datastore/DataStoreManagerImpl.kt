/*
 * Implements the preference operations on one Preferences DataStore. Reads take the current
 * snapshot of its data flow. Writes and deletes each run as their own edit transaction on the same
 * store.
 */
package com.yandex.passport.internal.storage.datastore

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first

internal class DataStoreManagerImpl(
    private val dataStore: DataStore<Preferences>
) : DataStoreManager {
    private val data: Flow<Preferences> = dataStore.data

    override suspend fun <T> getPreference(preferenceEntry: PreferenceRequest<T>): T {
        // first() takes the latest stored snapshot and stops collecting, so each call reads once.
        val preferences = data.first()
        // A key missing from the snapshot yields the request's default value.
        return preferences[preferenceEntry.key] ?: preferenceEntry.defaultValue
    }

    override suspend fun <T> editPreference(key: Preferences.Key<T>, newValue: T) {
        dataStore.edit { preferences ->
            preferences[key] = newValue
        }
    }

    override suspend fun <T> deletePreference(key: Preferences.Key<T>) {
        dataStore.edit { preferences ->
            preferences.remove(key)
        }
    }


}
