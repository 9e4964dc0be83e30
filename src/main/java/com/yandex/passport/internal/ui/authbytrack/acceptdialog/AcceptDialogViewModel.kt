/*
 * Passes the accept dialog's choice to observers as two separate events, one for acceptance and
 * one for cancellation; postValue lets either notify method be called from any thread.
 */
package com.yandex.passport.internal.ui.authbytrack.acceptdialog

import com.yandex.passport.internal.ui.base.BaseViewModel
import com.yandex.passport.internal.ui.util.SingleLiveEvent

internal class AcceptDialogViewModel : BaseViewModel() {
    private val acceptedEvent = SingleLiveEvent<Boolean>()
    private val cancelledEvent = SingleLiveEvent<Boolean>()

    fun notifyAccepted() {
        acceptedEvent.postValue(true)
    }

    fun notifyCancelled() {
        cancelledEvent.postValue(true)
    }

    fun getAcceptedEvent() = acceptedEvent

    fun getCancelledEvent() = cancelledEvent
}
