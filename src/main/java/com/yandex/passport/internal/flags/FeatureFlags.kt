package com.yandex.passport.internal.flags

/** The experiment name lists: the boolean flags they name are forced on or off (see [ExperimentsFlagResolver]). */
internal object FeatureFlags {
    private val enabledFlagNames = StringListFlag("enabled_flag_names", emptyList())
    private val disabledFlagNames = StringListFlag("disabled_flag_names", emptyList())

    fun enabledFlagNames(): StringListFlag = enabledFlagNames

    fun disabledFlagNames(): StringListFlag = disabledFlagNames
}
