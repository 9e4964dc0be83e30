package fi

/** A parse failure (unchecked). */
typealias i_2 = kotlinx.serialization.SerializationException
