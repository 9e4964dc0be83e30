/*
 * Checks that each custom serializer writes a value to the expected JSON and reads it back equal.
 * For example, the largest UInt, 4294967295, is written as -1, its bits read as a signed Int, and
 * NullableSerializer writes null as JSON null.
 */
package serializers

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Test

class SerializersTest {
    private fun <T> roundTrip(serializer: KSerializer<T>, value: T, json: String) {
        assertEquals(json, Json.encodeToString(serializer, value))
        assertEquals(value, Json.decodeFromString(serializer, json))
    }

    @Test
    fun valuesRoundTripThroughJson() {
        roundTrip(FloatSerializer, 1.5f, "1.5")
        roundTrip(UIntSerializer, 4294967295u, "-1")
        roundTrip(NullableSerializer(Int.serializer()), 7, "7")
        roundTrip(NullableSerializer(Int.serializer()), null, "null")
    }
}
