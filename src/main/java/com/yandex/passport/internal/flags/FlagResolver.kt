/*
 * Resolves a flag by asking a fixed chain of resolvers in turn and taking the first non-null
 * answer. If every resolver returns null, the flag's defaultValue is used.
 */
package com.yandex.passport.internal.flags

import com.yandex.passport.internal.flags.experiments.ExperimentsHolder
import com.yandex.passport.internal.flags.experiments.ExperimentsOverrides

internal class FlagResolver(
    experimentsHolder: ExperimentsHolder,
    experimentsOverrides: ExperimentsOverrides,
    val featureFlagResolver: FeatureFlagResolver,
    overrideFeatureFlagResolver: ExperimentsFlagResolver,
    debugPanelFlagResolver: DebugPanelFlagResolver
) {
    interface Resolver {
        fun <T> resolve(flag: Flag<T>): T?
    }

    /**
     * Priority order is debug panel, experiment overrides, stored feature flags, raw experiments,
     * then the forced name lists. For example, an override of "0" for a boolean flag gives false
     * even when the stored value is "1".
     */
    private val resolvers = listOf(
        debugPanelFlagResolver,
        LookupResolver(experimentsOverrides::get),
        featureFlagResolver,
        LookupResolver(experimentsHolder::get),
        overrideFeatureFlagResolver
    )

    fun <T> resolve(flag: Flag<T>): T {
        return resolvers.firstNotNullOfOrNull { it.resolve(flag) } ?: flag.defaultValue
    }

    operator fun <T> get(flag: Flag<T>): T = resolve(flag)

    private class LookupResolver(
        private val resolver: (String) -> String?
    ) : Resolver {
        // Only a missing key yields null. Text that is present but invalid still stops the chain,
        // because the shown parseValue implementations return the default instead of null.
        override fun <T> resolve(flag: Flag<T>): T? {
            val value = resolver(flag.key) ?: return null
            return flag.parseValue(value)
        }
    }
}
