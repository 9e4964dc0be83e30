package com.yandex.passport.api

/** A social network an account can sign in with. */
public enum class SocialProvider {
    VK, FACEBOOK, TWITTER, OK, MAILRU, GOOGLE;

    public companion object {
        /** The provider a backend code names (its name in any case), or null. */
        public fun fromString(code: String): SocialProvider? = entries.find { it.name.equals(code, ignoreCase = true) }
    }
}
