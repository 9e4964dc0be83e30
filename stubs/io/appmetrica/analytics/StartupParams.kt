// Stand-in for the analytics library (the maker's, not fetched): its identifiers, made once per install
// and kept in the app's preferences; there is no startup service, so the ad URLs are empty.
package io.appmetrica.analytics

import android.content.Context
import java.util.UUID

object StartupParams {
    fun request(context: Context, callback: IParamsCallback) {
        val prefs = context.getSharedPreferences("analytics.identifiers", Context.MODE_PRIVATE)
        fun id(key: String) = prefs.getString(key, null) ?: UUID.randomUUID().toString().replace("-", "").also {
            prefs.edit().putString(key, it).apply()
        }
        val deviceId = id("device_id")
        callback.onReceive(IParamsCallback.Result(id("uuid"), deviceId, deviceId.hashCode().toUInt().toString(), "", ""))
    }
}
