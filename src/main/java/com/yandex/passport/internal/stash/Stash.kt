package com.yandex.passport.internal.stash

import org.json.JSONObject

/** What the SDK keeps of an account besides its user info. */
enum class StashKey(val key: String) { UPGRADE_STATUS("upgrade_status"), GIMAP_SERVERS("gimap_servers") }

/** The values kept under [StashKey]s, stored as JSON ([toJson]). */
data class Stash(private val values: Map<String, String> = emptyMap()) {
    operator fun get(key: StashKey): String? = values[key.key]

    /** A null [value] drops the key. */
    fun withValue(key: StashKey, value: String?): Stash = Stash(if (value == null) values - key.key else values + (key.key to value))

    fun toJson(): String = JSONObject(values).toString()

    companion object {
        fun from(json: String?): Stash = Stash(json?.let(::JSONObject)?.let { o -> o.keys().asSequence().associateWith(o::getString) }.orEmpty())
    }
}
