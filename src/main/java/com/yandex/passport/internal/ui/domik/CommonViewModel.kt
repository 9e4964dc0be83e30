package com.yandex.passport.internal.ui.domik

import android.net.Uri
import android.os.Looper
import android.util.Pair
import androidx.lifecycle.ViewModel
import com.yandex.passport.internal.ui.UiError
import com.yandex.passport.internal.ui.base.FragmentPage
import com.yandex.passport.internal.ui.domik.identifier.SmartLockResult
import com.yandex.passport.internal.ui.util.SingleLiveEvent

/**
 * What a domik's pages tell their host (GlobalRouterActivity), shared by all of them: the next page
 * to show, the flow's result, an OTP to ask, an error, and the smart-lock request and its answer.
 */
class CommonViewModel : ViewModel() {
    /** The next page; set from any thread (off the main one it is posted). */
    val pages: SingleLiveEvent<FragmentPage> = object : SingleLiveEvent<FragmentPage>() {
        override fun setValue(value: FragmentPage?) {
            if (Looper.myLooper() == Looper.getMainLooper()) super.setValue(value) else postValue(value)
        }
    }

    val domikResults = SingleLiveEvent<DomikResult>()

    val otpRequests = SingleLiveEvent<Pair<OtpDomikResult, AuthTrack?>>()

    val errors = SingleLiveEvent<UiError>()

    /** True hides the identifier page's social buttons. */
    val hideSocialButtons = SingleLiveEvent<Boolean>()

    val requestSmartLockEvent = SingleLiveEvent<Boolean>()

    internal val smartLockResultEvent = SingleLiveEvent<SmartLockResult>()

    /** The magic link of a lite sign-in, opened in this app. */
    val magicLinkReceived = SingleLiveEvent<Uri>()

    fun postEventError(error: UiError) = errors.postValue(error)
}
