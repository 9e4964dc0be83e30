/*
 * Retries a login with stored credentials and exposes the result as observable state. retry()
 * raises the inherited loading flag and runs the login controller in the view model's coroutine
 * scope. On success it emits the account uid once through loginResult; on failure it reports the
 * message and updates errorTemporary. Loading is cleared after either branch.
 */
package com.yandex.passport.internal.ui.autologin

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.yandex.passport.api.Uid
import com.yandex.passport.internal.account.LoginController
import com.yandex.passport.internal.analytics.AnalyticsFromValue
import com.yandex.passport.internal.analytics.EventReporter
import com.yandex.passport.internal.entities.UserCredentials
import com.yandex.passport.internal.ui.base.BaseViewModel
import com.yandex.passport.internal.ui.util.SingleLiveEvent
import java.io.IOException
import kotlinx.coroutines.launch
import org.json.JSONException

internal class AutoLoginRetryViewModel(
    private val loginController: LoginController,
    private val userCredentials: UserCredentials,
    isErrorTemporary: Boolean,
    private val eventReporter: EventReporter
) : BaseViewModel() {

    val loginResult = SingleLiveEvent<Uid>()
    /**
     * Starts with the constructor value. After each failed retry it is true only for a
     * JSONException or IOException: a dropped connection gives true, any other exception gives
     * false.
     */
    val errorTemporary = MutableLiveData(isErrorTemporary)

    fun retry() {
        loading.value = true

        viewModelScope.launch {
            loginController.login(
                userCredentials,
                null,
                AnalyticsFromValue.finishRegistration,
                null,
                null
            ).onSuccess { masterAccount ->
                loginResult.postValue(masterAccount.uid)
            }.onFailure {
                // A failure whose message is null is not reported.
                it.message?.let { message -> eventReporter.reportError(message) }
                errorTemporary.postValue(it is JSONException || it is IOException)
            }

            loading.postValue(false)
        }
    }
}
