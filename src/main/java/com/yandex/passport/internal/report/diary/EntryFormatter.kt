/*
 * Formats a map entry as "key-value"; for example, "a" to "b" gives "a-b".
 */
package com.yandex.passport.internal.report.diary

internal object EntryFormatter : (Map.Entry<String, String>) -> CharSequence {
    override fun invoke(entry: Map.Entry<String, String>) = "${entry.key}-${entry.value}"
}
