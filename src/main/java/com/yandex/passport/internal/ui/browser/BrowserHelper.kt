/*
 * Helps the passport UI work with external browsers. It picks a preferred browser package from a
 * ranked list and checks whether the default web handler is a Yandex app. It also builds and
 * recognizes the app's own redirect and auth URIs and opens URLs, optionally pinned to one
 * package. Browser lookups go through PackageManager with resolveFlags, using a plain https link
 * to find web handlers. openUrlInBrowser falls back to an unpinned intent when the chosen package
 * cannot handle it.
 */
package com.yandex.passport.internal.ui.browser

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.text.TextUtils

object BrowserHelper {
    /**
     * Creates a browser intent through [SocialBrowserActivity].
     *
     * @param context the context
     * @param uri the uri
     * @param targetPackageName the package the intent should target, if any
     * @param skipSettingTargetPackageName passed on to [SocialBrowserActivity]
     * @return the intent
     */
    @JvmStatic
    fun createBrowserIntent(
        context: Context,
        uri: Uri,
        targetPackageName: String? = null,
        skipSettingTargetPackageName: Boolean = false
    ): Intent {
        return SocialBrowserActivity.createIntent(context, uri, targetPackageName, skipSettingTargetPackageName)
    }

    /**
     * Declaration order is priority: getPreferredBrowserPackage picks the lowest ordinal among
     * installed handlers, so reordering constants changes which browser wins.
     */
    enum class Browser(val packageName: String) {
        YA_BRO("com.yandex.browser"),
        YA_BRO_BETA("com.yandex.browser.beta"),
        YA_BRO_ALPHA("com.yandex.browser.alpha"),
        YA_SEARCHAPP("com.yandex.searchapp"),
        YA_SEARCHAPP_BETA("com.yandex.searchapp.beta"),
        YA_START("ru.yandex.searchplugin"),
        YA_START_BETA("ru.yandex.searchplugin.beta"),
        CHROME("com.android.chrome"),
        CHROME_BETA("com.android.chrome.beta"),
        CHROME_DEV("com.android.chrome.dev"),
        FIREFOX("org.mozilla.firefox"),
        HUAWEI("com.huawei.browser"),
        OPERA("com.opera.browser"),
        SAMSUNG("com.sec.android.app.sbrowser");

        companion object {
            /**
             * Being a getter, each read builds a new set of the seven Yandex entries that
             * isSupportedBrowserDefault checks against.
             */
            val yandexBrowsers: Set<Browser>
                get() = setOf(
                    YA_BRO,
                    YA_BRO_BETA,
                    YA_BRO_ALPHA,
                    YA_SEARCHAPP,
                    YA_SEARCHAPP_BETA,
                    YA_START,
                    YA_START_BETA
                )
        }
    }

    @JvmStatic
    fun getPreferredBrowserPackage(packageManager: PackageManager): String? {
        // Resolving a plain https link finds the apps registered to view web pages.
        val uri = Uri.parse("https://yandex.ru/")
        val intent = Intent(Intent.ACTION_VIEW, uri)
        val resolveActivity = packageManager.resolveActivity(intent, resolveFlags)
        // If the default handler's package is a listed browser it wins outright; for an unlisted
        // package or null, the code falls through to the ranked search.
        if (resolveActivity != null) {
            val packageName = resolveActivity.activityInfo.packageName
            for (browser in Browser.values()) {
                if (TextUtils.equals(packageName, browser.packageName)) {
                    return packageName
                }
            }
        }
        var result: String? = null
        var higherPriority: Browser? = null
        // Example: if Firefox and Chrome both handle the link, CHROME (ordinal 7) beats FIREFOX
        // (ordinal 10), so Chrome's package is returned.
        val allActivities = packageManager.queryIntentActivities(intent, resolveFlags)
        for (info in allActivities) {
            for (browser in Browser.values()) {
                if (info.activityInfo.packageName == browser.packageName &&
                    (higherPriority == null || higherPriority.ordinal > browser.ordinal)
                ) {
                    higherPriority = browser
                }
            }
        }
        if (higherPriority != null) {
            result = higherPriority.packageName
        }
        // Null when no handler matches any listed package.
        return result
    }

    @JvmStatic
    fun getSocialRedirectPrefix(context: Context): String {
        return String.format("%s.%s://%s/", context.packageName, "passport", "social")
    }

    @JvmStatic
    fun getAuthUri(context: Context): Uri {
        // The scheme is the package name plus ".passport" and the host is n2b_auth, with no path,
        // so isAuthUri compares only the scheme and the authority.
        return Uri.Builder()
            .scheme(context.packageName + ".passport")
            .authority("n2b_auth")
            .build()
    }

    /**
     * Returns true if the default browser is in [browserSet].
     */
    private fun isDefaultInSet(packageManager: PackageManager, browserSet: Set<Browser>): Boolean {
        // An empty set can never match, so the package lookup is skipped.
        if (browserSet.isEmpty()) {
            return false
        }
        // Uses only MATCH_DEFAULT_ONLY, unlike the resolveFlags used elsewhere.
        val info = packageManager.resolveActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse("https://yandex.ru/")),
            PackageManager.MATCH_DEFAULT_ONLY
        )
        val packageName = info?.activityInfo?.packageName
        return packageName != null && browserSet.any { it.packageName == packageName }
    }

    @JvmStatic
    fun isAuthUri(context: Context, uri: Uri): Boolean {
        val authUri = getAuthUri(context)
        // The match is case-insensitive on scheme and authority only; the path and query of uri
        // are ignored, and a null scheme or authority on uri gives false.
        return authUri.scheme.equals(uri.scheme, ignoreCase = true) &&
                authUri.authority.equals(uri.authority, ignoreCase = true)
    }

    private fun resolveUrl(packageManager: PackageManager, url: String): ResolveInfo? {
        val uri = Uri.parse(url)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        return packageManager.resolveActivity(intent, resolveFlags)
    }

    /**
     * Recomputed on each read; it combines default-only matching with MATCH_ALL.
     */
    val resolveFlags: Int
        get() = PackageManager.MATCH_DEFAULT_ONLY or PackageManager.MATCH_ALL

    fun canHandleUrl(packageManager: PackageManager, url: String): Boolean {
        // True when any activity resolves the URL under resolveFlags; nothing is started.
        return resolveUrl(packageManager, url) != null
    }

    fun isSupportedBrowserDefault(packageManager: PackageManager): Boolean {
        return isDefaultInSet(packageManager, Browser.yandexBrowsers)
    }

    fun openUrl(activity: Activity, url: String) {
        // FLAG_ACTIVITY_NEW_TASK starts the viewer in its own task; if nothing can handle the URL,
        // ActivityNotFoundException propagates, since it is not caught here.
        activity.startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse(url))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }

    fun openUrlInBrowser(activity: Activity, url: String, browser: Browser?): Boolean {
        // No browser was requested, so the URL opens with the system default and the method
        // reports success.
        if (browser == null) {
            openUrl(activity, url)
            return true
        }
        return try {
            activity.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    .setPackage(browser.packageName)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
            true
        } catch (e: ActivityNotFoundException) {
            // The pinned package has no matching activity, so the URL is retried unpinned and the
            // method returns false, telling the caller the requested browser was not used.
            openUrl(activity, url)
            false
        }
    }
}
