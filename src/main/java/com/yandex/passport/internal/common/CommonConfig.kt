package com.yandex.passport.internal.common

import android.content.Context
import com.yandex.passport.common.common.ApplicationDetailsProvider

/** The details of the application the SDK runs in. */
class CommonConfig(
    override val applicationPackageName: String,
    override val applicationVersion: String,
) : ApplicationDetailsProvider

/** Reads the [CommonConfig] from the application's package. */
class CommonConfigSource(private val context: Context) {
    val commonConfig: CommonConfig
        get() = CommonConfig(context.packageName, context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: "")
}
