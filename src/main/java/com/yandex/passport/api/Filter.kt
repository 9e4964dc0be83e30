package com.yandex.passport.api

import com.yandex.passport.internal.entities.FilterImpl
import com.yandex.passport.internal.Environment
import java.util.EnumSet

/**
 * Content filters
 *
 * With one Filter you can specify:
 * - [Environment] &mdash; the Passport environment of the accounts
 * - [AccountType]s &mdash; what kinds of accounts may be fetched
 * - Group of [Partition]s
 */
public interface Filter {
    public val primaryEnvironment: Environment
    /** The [primaryEnvironment], as Java reads it. */
    public val environment: Environment get() = primaryEnvironment
    public val partitions: PartitionSet
    public val secondaryEnvironment: Environment
    /**
     * EnumSet holds each AccountType at most once, iterated in the enum's declaration order.
     */
    public val types: EnumSet<AccountType>

    public fun contains(type: AccountType): Boolean = type in types

    public fun containsAny(vararg types: AccountType): Boolean = types.any(::contains)

    /** Whether only accounts of [type] pass. */
    public fun isOnlyType(type: AccountType): Boolean = types == EnumSet.of(type)

    /**
     * Builder of [Filter]
     */
    public interface FilterBuilder : Filter {
        public companion object {
            /**
             * Every builder returned here is a FilterImpl.Builder; callers only ever see it
             * through the FilterBuilder interface.
             */
            public fun createBuilder(): FilterBuilder {
                return FilterImpl.Builder()
            }
        }

        public fun addListener(listener: Listener)

        public fun removeListener(listener: Listener)

        // The builder itself implements Filter, so its current values can be read before build()
        // is called.
        public fun build(): Filter

        /**
         * Set new primary environment, on which accounts
         * are fetched
         *
         * @see [Filter.getPrimaryEnvironment]
         */
        public fun withPrimaryEnvironment(primaryEnvironment: Environment): FilterBuilder

        /**
         * Set new account types, on how accounts are filtered
         *
         * @see [Filter.getTypes]
         */
        public fun withTypes(vararg types: AccountType): FilterBuilder

        /**
         * Clears account types, on how accounts are filtered
         *
         * @return this builder
         */
        public fun clearTypes(): FilterBuilder

        /**
         * Set new partition strings, on how accounts are filtered
         *
         * @see [Filter.getPartitions]
         */
        public fun withPartitions(vararg partitionStrings: String): FilterBuilder
    }
}
