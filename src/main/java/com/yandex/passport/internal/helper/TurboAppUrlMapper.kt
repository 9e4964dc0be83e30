package com.yandex.passport.internal.helper

public class TurboAppUrlMapper {

    public companion object {
        public fun toYandexTaUrl(turboAppIdentifier: String): String {
            return Regex("^https://")
                .replace(turboAppIdentifier, "yandexta://")
        }
    }
}
