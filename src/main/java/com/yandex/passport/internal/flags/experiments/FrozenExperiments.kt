/*
 * Carries experiment values fixed for one flow across Android components as a Parcelable, either
 * alone or wrapped in a Bundle under one key. writeToParcel and CREATOR must stay in step: a
 * count, then that many key-value string pairs, then the two booleans as ints.
 */
package com.yandex.passport.internal.flags.experiments

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable

class FrozenExperiments internal constructor(
    val metricaData: Map<String, String>,
    private val isNewDesignOnExp: Boolean,
    private val isNewLogoOnExp: Boolean
) : Parcelable {

    val isNewDesignOn: Boolean
        get() = isNewDesignOnExp

    val isNewLogoOn: Boolean
        get() = isNewLogoOnExp

    fun toBundle() = Bundle().apply {
        putParcelable(KEY_FROZEN_EXPERIMENTS, this@FrozenExperiments)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(metricaData.size)
        metricaData.forEach {
            out.writeString(it.key)
            out.writeString(it.value)
        }
        // Booleans are written as 1 or 0, and the reader treats any non-zero int as true.
        out.writeInt(if (isNewDesignOnExp) 1 else 0)
        out.writeInt(if (isNewLogoOnExp) 1 else 0)
    }

    companion object {
        private val DEFAULT_LANGUAGES = listOf("ru")

        @JvmField
        val CREATOR: Parcelable.Creator<FrozenExperiments> = object : Parcelable.Creator<FrozenExperiments> {
            @Suppress("UNCHECKED_CAST")
            override fun createFromParcel(parcel: Parcel): FrozenExperiments {
                val size = parcel.readInt()
                // LinkedHashMap keeps the order in which the pairs were written; size is only the
                // initial capacity.
                val metricaData = LinkedHashMap<String?, String?>(size)
                repeat(size) {
                    metricaData.put(parcel.readString(), parcel.readString())
                }
                val isNewDesignOn = parcel.readInt() != 0
                val isNewLogoOn = parcel.readInt() != 0

                // The cast is unchecked, so any nulls read as keys or values stay in the map.
                return FrozenExperiments(metricaData as Map<String, String>, isNewDesignOn, isNewLogoOn)
            }

            override fun newArray(size: Int): Array<FrozenExperiments?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        fun fromBundle(bundle: Bundle): FrozenExperiments {
            // Throws when the bundle lacks the key, so only bundles built by toBundle fit here.
            return bundle.getParcelable<FrozenExperiments>(KEY_FROZEN_EXPERIMENTS)!!
        }
    }
}

private const val KEY_FROZEN_EXPERIMENTS = "frozen_experiments"
