/*
 * Each submit posts PROGRESS at once, then runs the request in launch; only the latest
 * submission's answer is posted.
 */
package com.yandex.passport.internal.interaction

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.yandex.passport.internal.network.backend.requests.LoginValidationRequest
import com.yandex.passport.internal.network.exception.NetworkException
import com.yandex.passport.internal.ui.domik.BaseTrack

/** Checks a login being chosen with the backend as it is typed: the last one submitted gives [validationResult]. */
class LoginValidationInteraction(private val request: LoginValidationRequest) : Interaction() {
    enum class ValidationState { PROGRESS, VALID, INVALID, INDETERMINATE }

    /** [errorCode]: why an INVALID login is refused. */
    class ValidationResult(val state: ValidationState, val errorCode: String? = null)

    private val result = MutableLiveData<ValidationResult>()
    val validationResult: LiveData<ValidationResult> get() = result

    /**
     * Counts submissions; each submit takes the next number.
     */
    private var last = 0

    fun submit(track: BaseTrack, login: String) {
        val number = ++last
        result.value = ValidationResult(ValidationState.PROGRESS)
        launch {
            val checked = request.execute(LoginValidationRequest.Params(track.environment, track.trackId, login))
            // If "a" is submitted as number 1 and "ab" as 2, an answer for "a" arriving later
            // finds 1 != 2 and is dropped.
            if (number != last) return@launch
            result.value = checked.fold(
                { ValidationResult(ValidationState.VALID) },
                { if (it is NetworkException) ValidationResult(ValidationState.INVALID, it.message) else ValidationResult(ValidationState.INDETERMINATE) },
            )
        }
    }
}
