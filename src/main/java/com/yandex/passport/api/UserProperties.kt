/*
 * Holds a user's social and test flags, account type as Text and login properties; createBuilder
 * yields a UserPropertiesImpl.Builder, readable before build(), whose account type is set through
 * setAccountType.
 */
package com.yandex.passport.api

import com.yandex.passport.internal.properties.UserPropertiesImpl

public interface UserProperties {
    public val isSocial: Boolean
    public val isTest: Boolean
    public val accountType: Text
    public val loginProperties: LoginProperties

    public interface UserPropertiesBuilder : UserProperties {
        public companion object {
            public fun createBuilder(): UserPropertiesBuilder {
                return UserPropertiesImpl.Builder()
            }
        }

        public fun setAccountType(accountType: Text)

        public fun build(): UserProperties
    }
}
