/*
 * Declares a read-only bundle of options: theme, account filter, visual and user-agent properties,
 * an optional uid and uid preference, extras, headers, and the actions for verify and registration
 * results. The builder extends this interface, so its current values can be read before build().
 * Values are set either through set methods, which return nothing, or through with methods, which
 * return a builder.
 */
package com.yandex.passport.api

import com.yandex.passport.internal.properties.LoginProperties

public interface PassportProperties {
    public val verifyResultAction: VerifyResultAction
    public val applicationId: String
    public val theme: PassportTheme
    public val filterType: FilterType
    public val isDebug: Boolean
    public val filter: Filter
    public val visualProperties: VisualProperties
    public val uidPreference: UidPreference?
    public val isAllowed: Boolean
    public val clientId: String
    public val isOwnedByMe: Boolean
    public val packageName: String
    public val finishRegistrationAction: FinishRegistrationAction
    public val userAgentProperties: UserAgentProperties
    public val uid: Uid?
    public val extras: Extras
    /**
     * Keys are header names; as map keys, each name can hold only one value.
     */
    public val headers: Map<String, String>

    public interface PassportPropertiesBuilder : PassportProperties {
        public companion object {
            public fun createBuilder(): PassportPropertiesBuilder {
                // Every builder returned here is a LoginProperties.Builder.
                return LoginProperties.Builder()
            }
        }

        public fun withTheme(theme: PassportTheme): PassportPropertiesBuilder

        public fun build(): PassportProperties

        public fun setFilter(filter: Filter)

        public fun withFilter(filter: Filter): PassportPropertiesBuilder

        public fun setUid(uid: Uid?)

        public fun withUid(uid: Uid?): PassportPropertiesBuilder

        public fun setVerifyResultAction(verifyResultAction: VerifyResultAction)

        // Takes the visual properties in whole and returns a builder, like the other with methods.
        public fun withVisualProperties(passportVisualProperties: VisualProperties): PassportPropertiesBuilder
    }
}
