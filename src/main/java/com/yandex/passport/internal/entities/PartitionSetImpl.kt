/*
 * A partition set backed by a list, in which a member equal to Partition.allString() matches every
 * name.
 */
package com.yandex.passport.internal.entities

import com.yandex.passport.api.Partition
import com.yandex.passport.api.PartitionSet

class PartitionSetImpl(private val partitions: List<Partition>) : PartitionSet, Iterable<Partition> by partitions {
    override fun contains(partition: String): Boolean =
        partitions.any { it.value == partition || it.value == Partition.allString() }

    /**
     * An empty other set gives true.
     */
    override fun containsAll(other: PartitionSet): Boolean = other.all { contains(it.value) }
}
