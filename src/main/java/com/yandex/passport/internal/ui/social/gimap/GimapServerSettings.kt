/*
 * Holds connection settings in which each field may be missing, parcelable so they can be passed
 * between components. fromJson and toJson handle every field except the password, which JSON never
 * carries, and applyHint fills gaps from a hint.
 */
package com.yandex.passport.internal.ui.social.gimap

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * Настройки для подключения к gimap.
 */
@Parcelize
data class GimapServerSettings(
    val host: String?,
    val port: String?,
    val ssl: Boolean?,
    val login: String?,
    val password: String?
) : Parcelable {

    companion object {
        fun empty() = GimapServerSettings(null, null, null, null, null)

        fun fromJson(json: JSONObject): GimapServerSettings {
            return GimapServerSettings(
                host = json.getString("host"),
                port = json.getString("port"),
                ssl = json.getBoolean("ssl"),
                login = json.getString("login"),
                password = null
            )
        }
    }

    /**
     * Возвращает новые настройки, в которых пустые host, port и ssl заполнены данными из подсказки [hint].
     * При этом текущие не пустые поля не затронуты.
     */
    fun applyHint(hint: GimapServerHints.Hint): GimapServerSettings {
        // Only null fields take the hint's values, and login and password are copied unchanged, so
        // host "a" with a null port takes only the port from the hint.
        return copy(
            host = this.host ?: hint.host,
            port = this.port ?: hint.port.toString(),
            ssl = this.ssl ?: hint.ssl
        )
    }

    /**
     * The password has to be set too, so settings built by fromJson stay incomplete until a
     * password is added.
     */
    fun isComplete() = host != null && port != null && ssl != null && login != null && password != null

    fun toJson(): JSONObject {
        return JSONObject()
            .also {

                // Each of these four fields must be non-null here, for example after isComplete
                // returns true, or the !! throws.
                it.put("host", host!!)
                it.put("port", port!!)
                it.put("ssl", ssl!!)
                it.put("login", login!!)
            }
    }
}
