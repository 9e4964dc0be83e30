package com.yandex.passport.internal.flags.experiments

import android.content.Context
import com.yandex.passport.common.Clock
import com.yandex.passport.internal.report.ReportItem

/** Settings of the experiments. */
class ExperimentsConfig

/** The experiments this process knows: the last fetched ones (see [ExperimentsFetcher]), kept in the app's preferences. */
class ExperimentsHolder(val context: Context, val clock: Clock, val config: ExperimentsConfig) {
    private val preferences = context.getSharedPreferences("passport_experiments", Context.MODE_PRIVATE)

    val keys: Set<String> get() = preferences.all.keys

    operator fun get(key: String): String? = preferences.getString(key, null)

    /** The experiments of [keys] (all of them when null) as report items: key and value. */
    fun getItems(keys: Set<String>?): List<ReportItem> = (keys ?: this.keys).sorted().mapNotNull { key ->
        get(key)?.let { ExperimentItem(key, it) }
    }

    /** Replaces every experiment with [experiments]. */
    fun update(experiments: Map<String, String>) {
        preferences.edit().clear().apply { experiments.forEach { (key, value) -> putString(key, value) } }.apply()
    }

    private class ExperimentItem(override val name: String, override val value: String) : ReportItem
}
