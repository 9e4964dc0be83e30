/*
 * Models UI text as a sealed, parcelable type with three cases: an empty marker, a blank marker
 * and text from a resource id. Each marker is a singleton whose parcel form is a single int. Its
 * creator reads and discards that int and returns the same object, so identity survives a parcel
 * round trip. ResourceText writes its ResourceId as a nested parcelable.
 */
package com.yandex.passport.api

import android.os.Parcel
import android.os.Parcelable.Creator
import android.os.Parcelable
import com.yandex.passport.common.resources.ResourceId

/**
 * Represents text.
 */
public sealed interface Text : Parcelable {
    public object EmptyText : Text {
        @JvmField
        public val CREATOR: Creator<EmptyText> = object : Creator<EmptyText> {
            override fun createFromParcel(parcel: Parcel): EmptyText {
                // The int must be consumed so that the parcel position stays in step with what
                // writeToParcel wrote.
                parcel.readInt()
                return EmptyText
            }
            override fun newArray(size: Int): Array<EmptyText?> = arrayOfNulls(size)
        }
        override fun describeContents(): Int = 0
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeInt(1)
        }
    }

    public object BlankText : Text {
        @JvmField
        public val CREATOR: Creator<BlankText> = object : Creator<BlankText> {
            override fun createFromParcel(parcel: Parcel): BlankText {
                parcel.readInt()
                return BlankText
            }
            override fun newArray(size: Int): Array<BlankText?> = arrayOfNulls(size)
        }
        override fun describeContents(): Int = 0
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeInt(1)
        }
    }

    /**
     * [Text] from resource
     */
    public class ResourceText(
        public val resId: ResourceId
    ) : Text {

        public companion object {
            @JvmField
            public val CREATOR: Creator<ResourceText> = object : Creator<ResourceText> {
                override fun createFromParcel(parcel: Parcel): ResourceText {
                    // Reads the id with this class's loader; the !! throws if the parcel held a
                    // null resource.
                    return ResourceText(parcel.readParcelable<ResourceId>(ResourceText::class.java.classLoader)!!)
                }

                override fun newArray(size: Int): Array<ResourceText?> {
                    return arrayOfNulls(size)
                }
            }
        }

        override fun describeContents(): Int = 0

        /**
         * Equality rests only on resId, as hashCode does, so two texts for the same resource count
         * as equal in sets and as map keys.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ResourceText) return false
            if (resId != other.resId) return false
            return true
        }

        override fun hashCode(): Int {
            return resId.hashCode()
        }

        override fun toString(): String = "Custom(resource=$resId)"

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeParcelable(resId, flags)
        }
    }
}
