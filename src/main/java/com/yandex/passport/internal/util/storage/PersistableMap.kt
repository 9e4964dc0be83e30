package com.yandex.passport.internal.util.storage

import com.yandex.passport.internal.di.PassportProcessGlobalComponentProvider
import java.io.File
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/** A map kept as bytes in [file], read on each access so that what is written there is seen at once. */
internal class PersistableMap<K, V>(
    private val file: File,
    private val encoder: (Map<K, V>) -> ByteArray,
    private val decoder: (ByteArray) -> Map<K, V>,
) {
    private fun read(): Map<K, V> = if (file.exists()) decoder(file.readBytes()) else emptyMap()

    operator fun get(key: K): V? = read()[key]

    operator fun set(key: K, value: V) = file.writeBytes(encoder(read() + (key to value)))
}

/** A [PersistableMap] in the app's files, named after the property: `passport_<property name>`. */
internal class PersistableMapDelegate<K, V>(
    private val encoder: (Map<K, V>) -> ByteArray,
    private val decoder: (ByteArray) -> Map<K, V>,
) : ReadOnlyProperty<Any?, PersistableMap<K, V>> {
    private var map: PersistableMap<K, V>? = null

    override fun getValue(thisRef: Any?, property: KProperty<*>): PersistableMap<K, V> = map ?: PersistableMap(
        File(PassportProcessGlobalComponentProvider.getPassportProcessGlobalComponent().context.filesDir, "passport_${property.name}"),
        encoder,
        decoder,
    ).also { map = it }
}
