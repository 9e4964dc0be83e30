/*
 * Base for feature toggles: each subclass names its boolean flag and says whether it has its own
 * switch, and isEnabled uses that answer to choose how the flag is read. flagPredicate builds
 * delegated properties that also depend on isEnabled.
 */
package com.yandex.passport.internal.features

import com.yandex.passport.internal.flags.BooleanFlag
import com.yandex.passport.internal.flags.Flag
import com.yandex.passport.internal.flags.FlagResolver
import kotlin.properties.ReadOnlyProperty

internal abstract class BaseFeature(
    private val flagRepository: FlagResolver
) {
    abstract val featureFlag: BooleanFlag

    open val isEnabled: Boolean
        get() {
            // With its own switch the whole FlagResolver chain decides. Without one, only the
            // stored feature-flag value counts, and a missing entry gives false rather than the
            // flag's defaultValue.
            return if (hasOwnSwitch()) {
                flagRepository.resolve(featureFlag)
            } else {
                readDefaultFlag()
            }
        }

    // Delegate that is true only while the feature itself is enabled and the given flag is set.
    protected fun flagPredicate(flag: Flag<Boolean>): ReadOnlyProperty<Any, Boolean> {
        return ReadOnlyProperty { _, _ -> isEnabled && flagRepository.resolve(flag) }
    }

    abstract fun hasOwnSwitch(): Boolean

    private fun readDefaultFlag(): Boolean {
        return flagRepository.featureFlagResolver.resolve(featureFlag) ?: false
    }
}
