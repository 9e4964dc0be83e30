/*
 * Runs password login from the captcha screen and loads the captcha picture. authorizeByPassword
 * calls DomikLoginHelper in viewModelScope. On success it reports the event and routes through
 * DomikRouter. On failure it goes to handleAuthorizeError, which posts a fresh captcha URL for
 * backend errors, opens TOTP for LoginRequiredException, or shows and reports the mapped error.
 * loadCaptcha downloads the bitmap into captchaImageLive and hands the subscription to
 * addCanceller. Both paths set loading on before the work and off after it.
 */
package com.yandex.passport.internal.ui.domik.captcha

import android.graphics.Bitmap
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.yandex.passport.internal.analytics.DomikStatefulReporter
import com.yandex.passport.internal.analytics.EventReporter
import com.yandex.passport.internal.analytics.StatefulEvent
import com.yandex.passport.internal.helper.DomikLoginHelper
import com.yandex.passport.internal.network.exception.BackendException
import com.yandex.passport.internal.network.exception.LoginRequiredException
import com.yandex.passport.internal.network.requester.ImageLoadingClient
import com.yandex.passport.internal.ui.UiError
import com.yandex.passport.internal.ui.domik.AuthTrack
import com.yandex.passport.internal.ui.domik.DomikRouter
import com.yandex.passport.internal.ui.domik.base.DomikBaseViewModel
import com.yandex.passport.logging.ErrorLogger
import com.yandex.passport.logging.LogLevel
import com.yandex.passport.logging.Logger
import kotlinx.coroutines.launch

/**
 * The ViewModel for the captcha screen
 */
internal class CaptchaViewModel(
    private val domikLoginHelper: DomikLoginHelper,
    private val imageLoadingClient: ImageLoadingClient,
    private val eventReporter: EventReporter,
    private val domikRouter: DomikRouter,
    private val statefulReporter: DomikStatefulReporter,
) : DomikBaseViewModel() {
    private val captchaImage = MutableLiveData<Bitmap>()
    /**
     * Read-only views for the screen; only this class writes the backing fields.
     */
    val captchaImageLive: LiveData<Bitmap> = captchaImage

    /**
     * Filled only by handleAuthorizeError, with the captcha URL of a BackendException.
     */
    private val captchaUrl = MutableLiveData<String>()
    val captchaUrlLive: LiveData<String> = captchaUrl

    fun authorizeByPassword(authTrack: AuthTrack, password: String?, captchaSolved: Boolean) {
        loading.postValue(true)
        viewModelScope.launch {
            val result = domikLoginHelper.authorizeByPassword(authTrack, password)
            result.onSuccess { domikResult ->
                statefulReporter.report(StatefulEvent.authSuccess)
                domikRouter.onAuthResult(authTrack, domikResult)
            }
            // exceptionOrNull is non-null only on failure, so exactly one of the success or error
            // paths runs.
            result.exceptionOrNull()?.let { handleAuthorizeError(authTrack, it, captchaSolved) }
            // Cleared after either outcome, including routing to another screen.
            loading.postValue(false)
        }
    }


    fun loadCaptcha(captchaImageUrl: String) {
        loading.postValue(true)

        // The download's handle goes to addCanceller.
        addCanceller(
            imageLoadingClient.download(captchaImageUrl)
                .execute()
                .subscribe(
                    { image ->
                        captchaImage.value = image
                        loading.postValue(false)
                    },
                    { e ->
                        if (e != null) {
                            ErrorLogger.log("Error download captcha", e)
                            errors.value = errorMapper.map(e)
                        }
                        loading.postValue(false)
                    }
                )
        )
    }

    private fun handleAuthorizeError(authTrack: AuthTrack, e: Throwable, captchaSolved: Boolean) {
        if (Logger.isEnabled()) {
            Logger.log(LogLevel.DEBUG, "processAuthorizeByPasswordError", e.toString())
        }
        // Mapped for every error, though only the last branch uses it.
        val errorCode = errorMapper.map(e)

        when (e) {
            is BackendException -> {
                // If captchaSolved is true, only the new captcha URL is posted and no error is
                // shown; if false, "captcha.required" is shown as well.
                if (!captchaSolved) errors.postValue(UiError("captcha.required"))
                captchaUrl.postValue(e.getCaptchaUrl())
            }

            is LoginRequiredException -> {
                // A LoginRequiredException sends the user to the TOTP step instead of showing an
                // error.
                statefulReporter.report(StatefulEvent.totpRequired)
                domikRouter.showTotp(authTrack)
            }

            else -> {
                errors.postValue(errorCode)
                // Any other error is both shown on screen and sent to analytics.
                eventReporter.reportError(errorCode)
            }
        }
    }
}
