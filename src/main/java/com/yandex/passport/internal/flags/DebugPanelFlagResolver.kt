package com.yandex.passport.internal.flags

import android.content.Context

/** The values a debug panel set: flag key to serialized value, in this app's preferences. */
internal class DebugPanelFlagResolver(context: Context) : FlagResolver.Resolver {
    private val values = context.getSharedPreferences("passport_debug_panel", Context.MODE_PRIVATE)

    override fun <T> resolve(flag: Flag<T>): T? = values.getString(flag.key, null)?.let(flag::parseValue)
}
