/*
 * Pairs a typed preference key with the value returned when the key is unset.
 */
package com.yandex.passport.internal.storage.datastore

import androidx.datastore.preferences.core.Preferences

internal data class PreferenceRequest<T>(
    val key: Preferences.Key<T>,
    val defaultValue: T
)
