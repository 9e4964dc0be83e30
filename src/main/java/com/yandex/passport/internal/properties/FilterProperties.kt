package com.yandex.passport.internal.properties

import android.os.Parcelable
import com.yandex.passport.api.Uid
import kotlinx.parcelize.Parcelize

/** The account a sign-in is forced to end with (its phone bound first): the caller's forced filter. */
@Parcelize
data class FilterProperties(val uid: Uid) : Parcelable {
    class Builder(private var properties: FilterProperties) {
        fun setUid(uid: Uid) = apply { properties = properties.copy(uid = uid) }

        fun build() = properties
    }
}
