/*
 * Declares suspend read, write and delete operations on typed preference keys, where reads carry a
 * default value.
 */
package com.yandex.passport.internal.storage.datastore

import androidx.datastore.preferences.core.Preferences

internal interface DataStoreManager {

    suspend fun <T> getPreference(preferenceEntry: PreferenceRequest<T>): T

    suspend fun <T> editPreference(key: Preferences.Key<T>, newValue: T)

    suspend fun <T> deletePreference(key: Preferences.Key<T>)

}
