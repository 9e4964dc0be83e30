/*
 * Drives the phone-number step of phone binding. startBinding asks BindPhoneHelper to send a code,
 * and on success records smsSent and routes to the SMS screen; any Exception is mapped and posted
 * to errors.
 */
package com.yandex.passport.internal.ui.bind_phone.phone_number

import androidx.lifecycle.viewModelScope
import com.yandex.passport.internal.analytics.DomikStatefulReporter
import com.yandex.passport.internal.analytics.StatefulEvent
import com.yandex.passport.internal.ui.bind_phone.BindPhoneHelper
import com.yandex.passport.internal.ui.bind_phone.BindPhoneTrack
import com.yandex.passport.internal.ui.domik.DomikRouter
import com.yandex.passport.internal.ui.domik.base.DomikBaseViewModel
import kotlinx.coroutines.launch

internal class PhoneNumberViewModel(
    private val bindPhoneHelper: BindPhoneHelper,
    private val domikRouter: DomikRouter,
    private val statefulReporter: DomikStatefulReporter
) : DomikBaseViewModel() {

    /**
     * Loading is raised before the coroutine starts and cleared after either a success or a caught
     * failure.
     */
    fun startBinding(bindPhoneTrack: BindPhoneTrack, phoneNumber: String) {
        setLoading(true)
        viewModelScope.launch {
            try {
                val trackAndResult = bindPhoneHelper.startBinding(bindPhoneTrack, phoneNumber)
                // This is reached only when the helper returned without throwing, so a failed send
                // never reports smsSent.
                statefulReporter.report(StatefulEvent.smsSent)
                domikRouter.showBindPhoneSms(trackAndResult.first, trackAndResult.second)
            } catch (e: Exception) {
                errors.postValue(errorMapper.map(e))
            }
            setLoading(false)
        }
    }

}
