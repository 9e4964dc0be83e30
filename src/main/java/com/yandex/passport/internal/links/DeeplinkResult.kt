package com.yandex.passport.internal.links

import android.net.Uri
import com.yandex.passport.internal.account.MasterAccount

/** An auth-QR link to act on: its target, the current account and the stored ones, its kind and the browser it came from. */
data class DeeplinkResult(
    val uri: Uri,
    val currentAccount: MasterAccount?,
    val accounts: List<MasterAccount>,
    val deeplinkType: DeeplinkType,
    val browserName: String?,
)

/** The auth-QR links, by path: the code's own link, or one whose "url" parameter holds the target. */
enum class DeeplinkType(val path: String) {
    AUTH_QR("/auth/qr"),
    AUTH_QR_WITHOUT_QR("/auth/qr/link"),
}
