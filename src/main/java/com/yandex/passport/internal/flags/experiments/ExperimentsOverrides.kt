package com.yandex.passport.internal.flags.experiments

import android.content.Context

/** Values set on the experiments screen over what the sources give, by flag key, in the app's preferences. */
internal class ExperimentsOverrides(context: Context) {
    private val preferences = context.getSharedPreferences("passport_experiments_overrides", Context.MODE_PRIVATE)

    operator fun get(key: String): String? = preferences.getString(key, null)

    /** A null [value] removes the override. */
    fun setOverride(key: String, value: String?) {
        preferences.edit().putString(key, value).apply()
    }
}
