package com.yandex.passport.internal.features

import com.yandex.passport.internal.flags.BooleanFlag
import com.yandex.passport.internal.flags.FlagResolver
import com.yandex.passport.internal.ui.bouncer.model.BouncerProperties

// The SDK's features, each off unless a source of the resolver chain turns it on. Those with their
// own switch follow the whole chain; the diagnostics (diary, reporting) follow only the stored
// feature-flag values.

/** The web sign-in (sloth) instead of the native screens. */
internal class Sloth(flagRepository: FlagResolver) : BaseFeature(flagRepository) {
    override val featureFlag = BooleanFlag("sloth", false)
    override fun hasOwnSwitch() = true

    /** For a bouncer's sign-in: the same switch, whatever it signs in to. */
    fun isEnabled(properties: BouncerProperties): Boolean = isEnabled
}

internal class Challenge(flagRepository: FlagResolver) : BaseFeature(flagRepository) {
    override val featureFlag = BooleanFlag("challenge", false)
    override fun hasOwnSwitch() = true
}

internal class ChildrenInfo(flagRepository: FlagResolver) : BaseFeature(flagRepository) {
    override val featureFlag = BooleanFlag("children_info", false)
    override fun hasOwnSwitch() = true
}

/** Recording the SDK's method calls in the diary. */
internal class DearDiary(flagRepository: FlagResolver) : BaseFeature(flagRepository) {
    override val featureFlag = BooleanFlag("dear_diary", false)
    override fun hasOwnSwitch() = false
}

internal class AdvancedLogout(flagRepository: FlagResolver) : BaseFeature(flagRepository) {
    override val featureFlag = BooleanFlag("advanced_logout", false)
    override fun hasOwnSwitch() = true
}

internal class Reporting(flagRepository: FlagResolver) : BaseFeature(flagRepository) {
    override val featureFlag = BooleanFlag("reporting", false)
    override fun hasOwnSwitch() = false
}

internal class DeleteAccountFeature(flagRepository: FlagResolver) : BaseFeature(flagRepository) {
    override val featureFlag = BooleanFlag("delete_account", false)
    override fun hasOwnSwitch() = true
}

/** Account refresh by one user-info request instead of several. */
internal class MegaUserInfoFeature(flagRepository: FlagResolver) : BaseFeature(flagRepository) {
    override val featureFlag = BooleanFlag("mega_user_info", false)
    override fun hasOwnSwitch() = true
}
