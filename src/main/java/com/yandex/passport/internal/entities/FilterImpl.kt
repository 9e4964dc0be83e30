/*
 * An account filter, and the mutable builder that produces it. The builder holds the primary
 * environment, partitions and account types. Each with, clear or set call changes one of them,
 * notifies the registered listeners, and returns the builder for chaining. build() takes a
 * snapshot of the current values into a FilterImpl, and the secondary environment always mirrors
 * the primary one.
 */
package com.yandex.passport.internal.entities

import com.yandex.passport.api.AccountType
import com.yandex.passport.api.Filter
import com.yandex.passport.api.Listener
import com.yandex.passport.api.Partition
import com.yandex.passport.api.PartitionSet
import com.yandex.passport.internal.Environment
import java.util.EnumSet

/** Filters' builder, under the name the screens call it by. */
object Filter {
    @Suppress("FunctionName")
    fun Builder() = FilterImpl.Builder()
}

data class FilterImpl(
    override val primaryEnvironment: Environment,
    override val partitions: PartitionSet,
    override val secondaryEnvironment: Environment,
    override val types: EnumSet<AccountType>,
) : Filter {

    class Builder : Filter.FilterBuilder {
        override var primaryEnvironment: Environment = Environment.PRODUCTION
        override var partitions: PartitionSet = PartitionSet.empty
        override val secondaryEnvironment: Environment get() = primaryEnvironment
        override val types: EnumSet<AccountType> = EnumSet.noneOf(AccountType::class.java)
        private val listeners = LinkedHashSet<Listener>()

        override fun addListener(listener: Listener) {
            listeners += listener
        }

        override fun removeListener(listener: Listener) {
            listeners -= listener
        }

        /**
         * The type set is copied so later builder changes do not reach a built filter. Because
         * copyOf receives an EnumSet, an empty set is copied without error.
         */
        override fun build(): Filter = FilterImpl(primaryEnvironment, partitions, secondaryEnvironment, EnumSet.copyOf(types))

        override fun withPrimaryEnvironment(primaryEnvironment: Environment) = changed { this.primaryEnvironment = primaryEnvironment }

        override fun withTypes(vararg types: AccountType) = changed { this.types += types }

        override fun clearTypes() = changed { types.clear() }

        /**
         * Each call replaces the previous partitions rather than adding to them; every string is
         * turned into a Partition first.
         */
        override fun withPartitions(vararg partitionStrings: String) =
            changed { partitions = PartitionSet.of(*partitionStrings.map(Partition::create).toTypedArray()) }

        fun setPrimaryEnvironment(environment: Environment) = withPrimaryEnvironment(environment)

        /** The secondary environment is the primary one here. */
        fun setSecondaryEnvironment(environment: Environment?) = this

        fun includeAccountType(type: AccountType) = withTypes(type)

        private fun changed(change: () -> Unit): Builder {
            change()
            // The listeners are copied to a list first, so a listener that adds or removes
            // listeners inside onChanged does not disturb the iteration.
            listeners.toList().forEach { it.onChanged(this) }
            return this
        }
    }
}
