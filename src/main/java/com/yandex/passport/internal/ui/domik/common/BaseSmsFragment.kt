package com.yandex.passport.internal.ui.domik.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.yandex.passport.R
import com.yandex.passport.internal.network.response.PhoneConfirmationResult
import com.yandex.passport.internal.ui.domik.BaseTrack
import com.yandex.passport.internal.ui.domik.base.DomikBaseViewModel
import com.yandex.passport.internal.ui.util.SingleLiveEvent
import com.yandex.passport.internal.ui.domik.base.BaseDomikFragment

/**
 * The base of a page that asks the SMS code sent to a phone number (its [PhoneConfirmationResult] in
 * the arguments, `phone_confirmation_result`): next checks the code typed, and resend asks a new one
 * once the result's wait is over. Its view model is the [Callback].
 */
internal abstract class BaseSmsFragment<V, T : BaseTrack> : BaseDomikFragment<V, T>() where V : DomikBaseViewModel, V : BaseSmsFragment.Callback<T> {
    /** What the page asks of its view model. */
    interface Callback<T> {
        fun resendSms(track: T)

        fun verifyCode(track: T, code: String)

        /** A new code's sending, each time one is sent. */
        fun getResultLiveData(): SingleLiveEvent<PhoneConfirmationResult>
    }

    private lateinit var codeField: EditText
    private lateinit var resendButton: Button

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.passport_fragment_domik_sms, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        codeField = view.findViewById(R.id.edit_code)
        resendButton = view.findViewById(R.id.button_resend)
        showSent(requireArguments().getParcelable(KEY_RESULT)!!)
        submitButton.setOnClickListener {
            clearErrors()
            viewModel.verifyCode(currentTrack, codeField.text.toString())
        }
        resendButton.setOnClickListener { viewModel.resendSms(currentTrack) }
        viewModel.getResultLiveData().observeNonNull(viewLifecycleOwner, ::showSent)
    }

    private fun showSent(result: PhoneConfirmationResult) {
        requireView().findViewById<TextView>(R.id.text_message).text = getString(R.string.passport_sms_sent, result.phoneNumber)
        resendButton.isEnabled = false
        resendButton.postDelayed({ resendButton.isEnabled = true }, result.resendTimeoutMs)
    }

    /** The code's errors are shown here. */
    override fun isErrorHandled(errorCode: String) = true

    companion object {
        const val KEY_RESULT = "phone_confirmation_result"
    }
}
