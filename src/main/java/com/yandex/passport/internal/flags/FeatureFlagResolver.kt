/*
 * Resolves flags from a persisted map of flag keys to serialized values. PersistableMapDelegate
 * keeps the map as bytes through the JSON encoder and decoder below.
 */
package com.yandex.passport.internal.flags

import com.yandex.passport.internal.network.backend.jsonFormat
import com.yandex.passport.internal.util.storage.PersistableMap
import com.yandex.passport.internal.util.storage.PersistableMapDelegate
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString

internal class FeatureFlagResolver : FlagResolver.Resolver {

    private val featureFlagValues: PersistableMap<String, String> by PersistableMapDelegate(
        encoder = MapEncoder,
        decoder = MapDecoder
    )

    override fun <T> resolve(flag: Flag<T>): T? = readFlag(flag)

    private fun <T> readFlag(flag: Flag<T>): T? {
        // A missing key returns null so the caller's chain moves on. Text that is present is
        // always passed to parseValue, which for the flag types here returns the flag's default
        // when the text is malformed.
        val value = featureFlagValues[flag.key] ?: return null
        return flag.parseValue(value)
    }

    /**
     * The encoder and decoder are inverses: a map such as a→"1" is written as the UTF-8 JSON
     * object {"a":"1"} and read back unchanged.
     */
    private object MapEncoder : (Map<String, String>) -> ByteArray {
        override fun invoke(map: Map<String, String>): ByteArray {
            return jsonFormat.encodeToString<Map<String, String>>(map).toByteArray(Charsets.UTF_8)
        }
    }

    private object MapDecoder : (ByteArray) -> Map<String, String> {
        override fun invoke(bytes: ByteArray): Map<String, String> {
            return jsonFormat.decodeFromString<Map<String, String>>(String(bytes, Charsets.UTF_8))
        }
    }
}
