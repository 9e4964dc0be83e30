package com.yandex.passport.internal.flags

/** The experiment name lists: the boolean flags they name are forced on or off (see [ExperimentsFlagResolver]). */
internal object FeatureFlags {
    private val enabledFlagNames = StringListFlag("enabled_flag_names", emptyList())
    private val disabledFlagNames = StringListFlag("disabled_flag_names", emptyList())

    fun enabledFlagNames(): StringListFlag = enabledFlagNames

    fun disabledFlagNames(): StringListFlag = disabledFlagNames

    // The domik's flags.
    val neoPhonishRegistration = BooleanFlag("neo_phonish_registration", false)
    val passwordCreationDisabled = BooleanFlag("password_creation_disabled", false)
    val liteRegOptionalPhone = BooleanFlag("lite_reg_optional_phone", false)
    val liteRegOptionalName = BooleanFlag("lite_reg_optional_name", false)
    val liteRegOptionalPassword = BooleanFlag("lite_reg_optional_password", false)
    /** Signs in to social accounts in the social network's own app, where it is installed. */
    val nativeSocialAuth = BooleanFlag("native_social_auth", true)
    private val nativeToBrowser = EnumFlag("native_to_browser", NativeToBrowserMode.OFF, NativeToBrowserMode.entries.toTypedArray())

    fun getNativeToBrowserFlag(): EnumFlag<NativeToBrowserMode> = nativeToBrowser
}

/** How a signed-in user is offered to go on in the browser: not at all, in a dialog, or by a checkbox on the password page. */
enum class NativeToBrowserMode { OFF, AS_DIALOG, AS_CHECKBOX }

/** Whether the account item [configuration] signs in through its social network's own app. */
internal fun isEnabled(flags: FlagResolver, configuration: com.yandex.passport.internal.AccountConfiguration): Boolean =
    configuration.provider != null && flags[FeatureFlags.nativeSocialAuth]
