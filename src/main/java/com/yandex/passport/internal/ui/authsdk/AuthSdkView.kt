/*
 * Callbacks through which the presenter drives the auth-SDK screen: progress, a per-account error,
 * the permissions to confirm, the chosen account, the loading flag, and the two endings, a final
 * failure or a result.
 */
package com.yandex.passport.internal.ui.authsdk

import com.yandex.passport.internal.account.MasterAccount
import com.yandex.passport.internal.network.response.ExternalApplicationPermissionsResult
import com.yandex.passport.internal.ui.UiError

/** The auth-SDK screen, as its presenter's states ([AuthSdkPresenter.State]) show it. */
internal interface AuthSdkView {
    fun showProgress()

    fun showError(error: UiError, masterAccount: MasterAccount)

    fun onFailure(error: UiError)

    fun onResult(resultContainer: AuthSdkResult)

    fun onLoadingChanged(loading: Boolean)

    fun onAccountSelected(account: MasterAccount)

    fun showPermissions(permissionsResult: ExternalApplicationPermissionsResult, selectedAccount: MasterAccount)
}
