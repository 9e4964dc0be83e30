/*
 * Holds an account's user properties. Its Builder keeps social, test and login properties at their
 * defaults, lets only the account type be set, and copies them into a new object on build.
 */
package com.yandex.passport.internal.properties

import com.yandex.passport.api.LoginProperties
import com.yandex.passport.api.Text
import com.yandex.passport.api.UserProperties

data class UserPropertiesImpl(
    override val isSocial: Boolean,
    override val isTest: Boolean,
    override val accountType: Text,
    override val loginProperties: LoginProperties,
) : UserProperties {

    class Builder : UserProperties.UserPropertiesBuilder {
        private var type: Text = Text.EmptyText
        override val isSocial: Boolean = false
        override val isTest: Boolean = false
        override val accountType: Text get() = type
        override val loginProperties: LoginProperties = LoginProperties()

        override fun setAccountType(accountType: Text) {
            type = accountType
        }

        /**
         * Each build takes the type held at that moment, so a later setAccountType replaces the
         * builder's field but does not change objects already built.
         */
        override fun build(): UserProperties = UserPropertiesImpl(isSocial, isTest, accountType, loginProperties)
    }
}
