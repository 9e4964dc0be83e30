/*
 * Copies the identifiers and ad URLs from an AppMetrica params callback result into a map under
 * fixed string keys.
 */
package app.device

import io.appmetrica.analytics.IParamsCallback

fun IParamsCallback.Result.toParamsMap(): Map<String, String> {
    return mapOf(
        "yandex_mobile_metrica_uuid" to uuid,
        "yandex_mobile_metrica_device_id" to deviceId,
        "appmetrica_device_id_hash" to deviceIdHash,
        "yandex_mobile_metrica_report_ad_url" to reportUrl,
        "yandex_mobile_metrica_get_ad_url" to getUrl,
    )
}
