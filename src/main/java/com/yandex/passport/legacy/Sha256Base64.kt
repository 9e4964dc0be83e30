/*
 * Hashes a string's UTF-8 bytes with SHA-256 and returns the digest as URL-safe Base64 without
 * padding or line breaks. Checked algorithm and encoding errors are rethrown unchecked.
 */
package com.yandex.passport.legacy

import android.util.Base64
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object Sha256Base64 {
    private const val algorithm = "SHA-256"
    private const val charsetName = "utf8"

    @JvmStatic
    fun hash(source: String): String {
        val digest: ByteArray = try {
            MessageDigest.getInstance(algorithm).digest(source.toByteArray(Charset.forName(charsetName)))
        } catch (e: UnsupportedEncodingException) {
            throw RuntimeException(e)
        } catch (e: NoSuchAlgorithmException) {
            throw RuntimeException(e)
        }
        // A 32-byte digest encodes to 43 characters because padding is omitted.
        return toBase64(digest)
    }

    /**
     * URL-safe Base64 without padding and line breaks.
     */
    fun toBase64(byteArray: ByteArray): String =
        Base64.encodeToString(byteArray, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
}
