package com.yandex.passport.common.util

import java.text.Normalizer

object StringUtil {
    /** [value] in Unicode's composed form (NFC), so that equal texts typed differently compare equal. */
    @JvmStatic
    fun normalize(value: String): String = Normalizer.normalize(value, Normalizer.Form.NFC)
}
