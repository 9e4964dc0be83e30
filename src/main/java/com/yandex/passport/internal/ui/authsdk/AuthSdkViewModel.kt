/*
 * Holds the auth SDK screen's state: loading, result and finish events, plus a list of error
 * codes. getErrors returns a copy, so callers cannot change the stored list, and setErrors
 * replaces the whole list rather than appending, for example when restoring a saved list.
 */
package com.yandex.passport.internal.ui.authsdk

import androidx.lifecycle.ViewModel
import com.yandex.passport.internal.ui.UiError
import com.yandex.passport.internal.ui.util.SingleLiveEvent
import java.util.ArrayList

internal class AuthSdkViewModel : ViewModel() {

    private val loading: SingleLiveEvent<Boolean> = SingleLiveEvent()
    private val result: SingleLiveEvent<AuthSdkResult> = SingleLiveEvent()
    private val finish: SingleLiveEvent<Boolean> = SingleLiveEvent()
    private val errors: MutableList<String> = ArrayList()

    fun addError(error: UiError) {
        errors.add(error.errorCode)
    }

    fun getErrors(): ArrayList<String> = ArrayList(errors)

    fun setErrors(errors: List<String>) {
        this.errors.clear()
        this.errors.addAll(errors)
    }

    fun getFinishEvent() = finish

    fun getLoading() = loading

    fun getResult() = result
}
