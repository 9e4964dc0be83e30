/*
 * Forces boolean flags on or off from two name lists. Each list is read from the experiments
 * holder and its overrides, and both are read again on every lookup, so new experiment data is
 * seen at once.
 */
package com.yandex.passport.internal.flags

import com.yandex.passport.internal.flags.experiments.ExperimentsHolder
import com.yandex.passport.internal.flags.experiments.ExperimentsOverrides

internal class ExperimentsFlagResolver(
    private val experimentsHolder: ExperimentsHolder,
    private val experimentsOverrides: ExperimentsOverrides
) : FlagResolver.Resolver {
    /**
     * Union of the names parsed from the holder's entry and the overrides' entry for the
     * enabled-names flag. An absent entry adds nothing.
     */
    private val enabledFlagNames: Set<String>
        get() = FeatureFlags.enabledFlagNames().let { flag ->
            experimentsHolder[flag.key]?.let(flag::parseValue)?.toSet().orEmpty()
                .plus(
                    experimentsOverrides[flag.key]?.let(flag::parseValue)?.toSet().orEmpty()
                )
        }

    private val disabledFlagNames: Set<String>
        get() = FeatureFlags.disabledFlagNames().let { flag ->
            experimentsHolder[flag.key]?.let(flag::parseValue)?.toSet().orEmpty()
                .plus(
                    experimentsOverrides[flag.key]?.let(flag::parseValue)?.toSet().orEmpty()
                )
        }

    // Only boolean flags can be forced through the experiment name lists.
    override fun <T> resolve(flag: Flag<T>): T? {
        return when (flag.type) {
            Flag.Type.BOOLEAN -> {
                @Suppress("unchecked_cast")
                when {
                    // Disabled is checked first, so a key found in both lists resolves to false.
                    // Returning null lets FlagResolver fall through to its default.
                    disabledFlagNames.contains(flag.key) -> false as T
                    enabledFlagNames.contains(flag.key) -> true as T
                    else -> null
                }
            }
            else -> null
        }
    }
}
