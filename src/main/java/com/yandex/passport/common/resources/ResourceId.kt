package com.yandex.passport.common.resources

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** An Android resource id. */
@Parcelize
data class ResourceId(val id: Int) : Parcelable
