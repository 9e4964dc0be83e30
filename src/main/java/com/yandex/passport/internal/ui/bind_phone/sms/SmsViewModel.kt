/*
 * Handles the SMS-code step of phone binding as the BaseSmsFragment callback. resendSms publishes
 * the helper's PhoneConfirmationResult through a one-shot event. verifyCode submits the entered
 * code, records successBind and hands the track to the router. Both run on the IO dispatcher, set
 * loading around the call, and pass any Throwable through errorMapper into errors.
 */
package com.yandex.passport.internal.ui.bind_phone.sms

import androidx.lifecycle.viewModelScope
import com.yandex.passport.internal.analytics.DomikStatefulReporter
import com.yandex.passport.internal.analytics.StatefulEvent
import com.yandex.passport.internal.network.response.PhoneConfirmationResult
import com.yandex.passport.internal.ui.bind_phone.BindPhoneHelper
import com.yandex.passport.internal.ui.bind_phone.BindPhoneTrack
import com.yandex.passport.internal.ui.domik.DomikRouter
import com.yandex.passport.internal.ui.domik.base.DomikBaseViewModel
import com.yandex.passport.internal.ui.domik.common.BaseSmsFragment
import com.yandex.passport.internal.ui.util.SingleLiveEvent
import com.yandex.passport.logging.LogLevel
import com.yandex.passport.logging.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class SmsViewModel(
    private val bindPhoneHelper: BindPhoneHelper,
    private val domikRouter: DomikRouter,
    private val statefulReporter: DomikStatefulReporter,
) : DomikBaseViewModel(),
    BaseSmsFragment.Callback<BindPhoneTrack> {

    /**
     * This one-shot stream is exposed by getResultLiveData, and each successful resend result is
     * posted here.
     */
    private val events = SingleLiveEvent<PhoneConfirmationResult>()
    override fun getResultLiveData(): SingleLiveEvent<PhoneConfirmationResult> = events

    override fun resendSms(bindPhoneTrack: BindPhoneTrack) {
        setLoading(true)
        // The work runs on Dispatchers.IO, so results and errors are delivered with postValue
        // rather than set directly.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                events.postValue(bindPhoneHelper.resendSms(bindPhoneTrack))
            } catch (e: Throwable) {
                if (Logger.isEnabled()) {
                    Logger.log(LogLevel.ERROR, "Resend sms error:", "", e)
                }
                errors.postValue(errorMapper.map(e))
            }

            setLoading(false)
        }
    }

    override fun verifyCode(bindPhoneTrack: BindPhoneTrack, code: String) {
        setLoading(true)
        // The analytics event and the router call happen only if submitCode returned normally, and
        // both run on the IO thread.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                bindPhoneHelper.submitCode(bindPhoneTrack, code)
                statefulReporter.report(StatefulEvent.successBind)
                domikRouter.onBindPhoneResult(bindPhoneTrack)
            } catch (e: Throwable) {
                errors.postValue(errorMapper.map(e))
                if (Logger.isEnabled()) {
                    Logger.log(LogLevel.ERROR, "Verify sms error:", "", e)
                }
            }
            setLoading(false)
        }
    }
}
