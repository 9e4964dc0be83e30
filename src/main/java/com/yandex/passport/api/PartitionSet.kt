/*
 * Describes an iterable set of Partition values that can be queried by partition string or against
 * another set. of wraps the given partitions as a list in PartitionSetImpl. The shared empty and
 * all sets each hold a single partition.
 */
package com.yandex.passport.api

import com.yandex.passport.internal.entities.PartitionSetImpl

public interface PartitionSet : Iterable<Partition> {

    public companion object {
        private val EMPTY_PARTITIONS: PartitionSet = Partition.create(Partition.emptyString()).let { of(it) }
        private val ALL_PARTITIONS = PartitionSet.of(Partition.create(Partition.allString()))

        public val empty: PartitionSet
            get() = EMPTY_PARTITIONS

        public val all: PartitionSet
            get() = ALL_PARTITIONS

        public fun <P : Partition> of(vararg partitions: P): PartitionSet {
            return PartitionSetImpl(partitions.asList())
        }
    }

    public operator fun contains(partition: String): Boolean

    public fun containsAll(other: PartitionSet): Boolean
}
