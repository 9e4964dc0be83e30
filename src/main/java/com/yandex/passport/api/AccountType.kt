/*
 * Maps a numeric account alias, or a user's info, to an account kind, and gives each kind a bit
 * flag derived from its ordinal. fromUserInfo checks the child flag first and only otherwise
 * passes the alias and Plus state on to fromAlias, which throws for any alias it does not list.
 */
package com.yandex.passport.api

import com.yandex.passport.common.bitflag.BitFlag
import com.yandex.passport.common.bitflag.BitFlagUtils
import com.yandex.passport.internal.entities.UserInfo

public enum class AccountType : BitFlag {

    PORTAL,

    LITE,

    SOCIAL,

    PDD,

    PHONISH,

    MAILISH,

    MUSIC_PHONISH,

    CHILDISH;

    /**
     * Because the flag comes from the ordinal, reordering or inserting constants changes the flag
     * values.
     */
    override val bitFlag: Int =
        BitFlagUtils.bitFlagOf(ordinal)

    public companion object {
        public fun fromAlias(alias: Int, hasPlus: Boolean): AccountType {
            return when (alias) {
                1 -> PORTAL
                24 -> PORTAL
                5 -> LITE
                6 -> SOCIAL
                7 -> PDD
                10 -> if (hasPlus) MUSIC_PHONISH else PHONISH
                12 -> MAILISH
                else -> error("unsupported alias type $alias")
            }
        }

        public fun fromUserInfo(userInfo: UserInfo): AccountType {
            return if (userInfo.isChild) {
                CHILDISH
            } else {
                fromAlias(userInfo.alias, userInfo.hasPlus || userInfo.isPlusUser)
            }
        }
    }
}
