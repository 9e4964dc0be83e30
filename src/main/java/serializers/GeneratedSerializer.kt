package serializers

import kotlinx.serialization.KSerializer

/**
 * Extends KSerializer with access to the serializers of its child elements and of its type
 * parameters.
 */
public interface GeneratedSerializer<T> : KSerializer<T> {
    /**
     * Returns an array with child serializers.
     */
    public fun childSerializers(): Array<KSerializer<*>>

    /**
     * Returns an array with type parameters serializers.
     * The returned array is empty by default.
     */
    public fun typeParametersSerializers(): Array<KSerializer<*>> = EMPTY_SERIALIZER_ARRAY
}
