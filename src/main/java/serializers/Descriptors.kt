/*
 * Supplies the SerialDescriptor implementations the serializers need: one for an element-less
 * primitive under any serial name, one for an inline class wrapping a single primitive value, and
 * a nullable wrapper over an existing descriptor.
 */
package serializers

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.descriptors.StructureKind
import kotlinx.serialization.descriptors.nullable
import kotlinx.serialization.encoding.CompositeDecoder

// Local versions of kotlinx-serialization's internal descriptor helpers that the serializers here use.

internal val EMPTY_SERIALIZER_ARRAY: Array<KSerializer<*>> = arrayOf()

/** A descriptor with no elements. Unlike kotlinx's public factory, it takes the built-in names too. */
internal class PrimitiveSerialDescriptor(
    override val serialName: String,
    override val kind: PrimitiveKind,
) : SerialDescriptor {
    // With zero elements, every element accessor below fails with IllegalStateException naming the
    // serial name, since error() throws that.
    override val elementsCount: Int get() = 0
    override fun getElementName(index: Int): String = error("$serialName has no elements")
    override fun getElementIndex(name: String): Int = error("$serialName has no elements")
    override fun getElementAnnotations(index: Int): List<Annotation> = error("$serialName has no elements")
    override fun getElementDescriptor(index: Int): SerialDescriptor = error("$serialName has no elements")
    override fun isElementOptional(index: Int): Boolean = error("$serialName has no elements")
    override fun toString(): String = "PrimitiveDescriptor($serialName)"
}

/** An inline class holding one value of [primitive]'s type. */
internal class InlinePrimitiveDescriptor<T>(
    override val serialName: String,
    private val primitive: KSerializer<T>,
) : SerialDescriptor {
    /**
     * Reports itself as an inline CLASS with exactly one element, index 0, whose descriptor is the
     * wrapped primitive's.
     */
    override val kind: SerialKind get() = StructureKind.CLASS
    override val isInline: Boolean get() = true
    override val elementsCount: Int get() = 1
    /**
     * Element names are the indices as text: index 0 is named "0". getElementIndex maps "0" back
     * to 0, and a non-numeric name such as "abc" to UNKNOWN_NAME.
     */
    override fun getElementName(index: Int): String = index.toString()
    override fun getElementIndex(name: String): Int = name.toIntOrNull() ?: CompositeDecoder.UNKNOWN_NAME
    override fun getElementAnnotations(index: Int): List<Annotation> = emptyList()
    override fun getElementDescriptor(index: Int): SerialDescriptor = primitive.descriptor
    override fun isElementOptional(index: Int): Boolean = false
}

/** [original], nullable. */
internal fun SerialDescriptorForNullable(original: SerialDescriptor): SerialDescriptor = original.nullable
