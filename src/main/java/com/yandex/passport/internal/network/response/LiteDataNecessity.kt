package com.yandex.passport.internal.network.response

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/** How much the backend needs a piece of a lite account's data: asked for when required, or when optional and the feature flag says so. */
enum class RequirementLevel { REQUIRED, OPTIONAL, NOT_NEEDED }

/** What a lite account signed in by its magic link is asked to give: its phone number, name and password. */
@Parcelize
data class LiteDataNecessity(val phone: RequirementLevel, val name: RequirementLevel, val password: RequirementLevel) : Parcelable {
    companion object {
        /** The backend's `lite_data_necessity` (a level's name per piece; a piece not named is not needed). */
        fun from(json: JSONObject) = json.run {
            fun level(name: String) = RequirementLevel.entries.find { it.name.equals(optString(name), true) } ?: RequirementLevel.NOT_NEEDED
            LiteDataNecessity(level("phone"), level("name"), level("password"))
        }
    }
}
