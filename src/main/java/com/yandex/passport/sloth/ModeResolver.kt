/*
 * Chooses the registration type for a session: only Native variants consult the flags and their
 * properties, and every other variant yields RegType.Nothing.
 */
package com.yandex.passport.sloth

import com.yandex.passport.sloth.data.RegType
import com.yandex.passport.sloth.data.Variant
import com.yandex.passport.sloth.dependencies.Flags
import com.yandex.passport.sloth.dependencies.NeophonishChecker
import com.yandex.passport.sloth.dependencies.Properties

internal class ModeResolver(private val flags: Flags) {

    fun resolveVariant(variant: Variant): RegType {
        return when (variant) {
            is Variant.Native -> resolveProperties(variant.properties)
            is Variant.PureUrl,
            is Variant.Web,
            is Variant.Social,
            is Variant.Sms,
            is Variant.Smartlock,
            is Variant.Canceled,
            is Variant.Fallback -> RegType.Nothing
        }
    }

    fun resolveProperties(properties: Properties): RegType {
        val regType = flags.getRegType()
        // Only a Portal flag value can be upgraded to Neophonish, and only when the properties
        // pass NeophonishChecker and the Neophonish flag is on; e.g. Portal with ineligible
        // properties stays Portal, while any non-Portal value is returned as is.
        return when {
            regType != RegType.Portal -> regType
            NeophonishChecker.isEligible(properties) && flags.isNeophonishEnabled -> RegType.Neophonish
            else -> regType
        }
    }
}
