/*
 * Turns an incoming deeplink into a DeeplinkResult once accounts have loaded, and later opens a
 * link in the browser the deeplink names. startLogin asks the tracked LoginInteractor to load
 * accounts. Its callback finds the current account, derives the deeplink type and target URI from
 * cardUri, and posts them through resultEvent. openLink reads that posted result back, so it
 * relies on a load having finished. Before that, the browser is null and the card URL is empty.
 */
package com.yandex.passport.internal.links

import android.app.Activity
import android.net.Uri
import com.yandex.passport.internal.AccountMapper
import com.yandex.passport.internal.account.CurrentAccountTracker
import com.yandex.passport.internal.account.MasterAccount
import com.yandex.passport.internal.core.accounts.AccountsRetriever
import com.yandex.passport.internal.interaction.LoginInteractor
import com.yandex.passport.internal.properties.LoginProperties
import com.yandex.passport.internal.report.reporters.AuthReporter
import com.yandex.passport.internal.ui.base.BaseViewModel
import com.yandex.passport.internal.ui.browser.BrowserHelper
import com.yandex.passport.internal.ui.browser.BrowserHelper.Browser
import com.yandex.passport.internal.ui.util.SingleLiveEvent

/**
 * Загружает аккаунты, собирает [DeeplinkResult] для дальнейшей обработки диплинка.
 */
internal class DeeplinkViewModel(
    private val currentAccountManager: CurrentAccountTracker,
    accountsRetriever: AccountsRetriever,
    private val reporter: AuthReporter,
    private val cardUri: Uri,
) : BaseViewModel() {

    /**
     * onAccountsLoaded is passed in as the interactor's callback, so it runs after a load started
     * by startLogin.
     */
    private val interactor = track(LoginInteractor(accountsRetriever, this::onAccountsLoaded))

    val resultEvent = SingleLiveEvent<DeeplinkResult>()

    private fun onAccountsLoaded(
        accountMapper: AccountMapper,
        accounts: List<MasterAccount>,
        properties: LoginProperties,
    ) {
        // Only the tracked account's uid is used, and it is mapped again through accountMapper.
        // currentAccount stays null when no account is current.
        val currentMasterAccount = currentAccountManager.loadCurrentAccount()
        val currentAccount = currentMasterAccount?.uid?.let { uid ->
            accountMapper.toMasterAccount(uid)
        }

        val deeplinkType = cardUri.getDeeplinkType()
        val uri = cardUri.toUri(deeplinkType)
        val browserName = cardUri.getQueryParameter("BrowserName")
        resultEvent.value = DeeplinkResult(uri, currentAccount, accounts, deeplinkType, browserName)
    }

    private fun Uri.getDeeplinkType(): DeeplinkType {
        // Matches on the exact Uri path. A path matching no type throws from inside the load
        // callback, so no result is posted.
        return DeeplinkType.values().find { type ->
            type.path == path
        } ?: throw UnsupportedOperationException("Unknown deeplink $cardUri")
    }

    private fun Uri.toUri(mode: DeeplinkType): Uri {
        return when (mode) {
            DeeplinkType.AUTH_QR -> this
            // The real target travels in the "url" query parameter; a link without it throws, as an
            // unknown link does.
            DeeplinkType.AUTH_QR_WITHOUT_QR -> Uri.parse(getQueryParameter("url") ?: throw UnsupportedOperationException("No url in deeplink $cardUri"))
        }
    }

    /**
     * Any unlisted BrowserName, or a missing parameter, gives null, and openLink passes that null
     * on to BrowserHelper.
     */
    private fun String?.toBrowserType(): Browser? {
        return when (this) {
            "YandexBrowser" -> Browser.YA_BRO
            "Samsung Internet" -> Browser.SAMSUNG
            "MobileFirefox" -> Browser.FIREFOX
            "EUI" -> Browser.HUAWEI
            "OperaMobile" -> Browser.OPERA
            "ChromeMobile" -> Browser.CHROME
            "YandexSearch" -> Browser.YA_SEARCHAPP
            else -> null
        }
    }

    fun startLogin(properties: LoginProperties) {
        interactor.sideEffect(properties)
    }

    fun openLink(activity: Activity, url: String) {
        val browser = resultEvent.value?.browserName.toBrowserType()
        // This is the resolved target, for example the url parameter's value for
        // AUTH_QR_WITHOUT_QR, not cardUri itself.
        val cardUrl = resultEvent.value?.uri?.toString() ?: ""
        val openSuccessful = BrowserHelper.openUrlInBrowser(activity, url, browser)
        // The browser is reported only when opening succeeded; a failed open reports null.
        reporter.reportOpenLink(cardUrl, if (openSuccessful) browser else null)
    }
}
