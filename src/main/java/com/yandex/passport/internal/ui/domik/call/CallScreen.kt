/*
 * A page that reads its phone confirmation result from the arguments and puts the result's number
 * into the message. Next sends the typed code to the view model, and the "use SMS" button goes
 * through an SmsResendTimer. The moment the page was first shown is written into the arguments
 * once, so every timer made later counts from that moment. A new timer is built each time the view
 * is created, and it is stopped when the view is destroyed.
 */
package com.yandex.passport.internal.ui.domik.call

import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import com.yandex.passport.R
import com.yandex.passport.internal.analytics.DomikStatefulReporter
import com.yandex.passport.internal.di.component.PassportProcessGlobalComponent
import com.yandex.passport.internal.network.response.PhoneConfirmationResult
import com.yandex.passport.internal.ui.domik.RegTrack
import com.yandex.passport.internal.ui.domik.base.BaseDomikFragment
import com.yandex.passport.internal.ui.domik.common.BaseSmsFragment.Companion.KEY_RESULT

/**
 * The page of the code a call tells the phone number: next checks the code typed; "use SMS", once its 30 s
 * (from the page's first showing) are over, has the code sent by SMS instead.
 */
internal class CallScreen : BaseDomikFragment<CallConfirmViewModel, RegTrack>() {
    /**
     * Kept only so onDestroyView can stop it; each view creation replaces it.
     */
    private var timer: SmsResendTimer? = null

    override val statefulType: DomikStatefulReporter.Screen
        get() = DomikStatefulReporter.Screen.CALL_CONFIRM

    override fun createViewModel(component: PassportProcessGlobalComponent) = domikComponent.newCallConfirmViewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.passport_fragment_domik_sms, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val arguments = requireArguments()
        // createFragment puts this in, and the !! throws if the page was made some other way.
        val result = arguments.getParcelable<PhoneConfirmationResult>(KEY_RESULT)!!
        view.findViewById<TextView>(R.id.text_message).text = getString(R.string.passport_reg_call_message, result.phoneNumber)
        view.findViewById<TextInputLayout>(R.id.layout_code).hint = getString(R.string.passport_reg_call_code_placeholder)
        val code = view.findViewById<EditText>(R.id.edit_code)
        submitButton.setOnClickListener {
            clearErrors()
            viewModel.confirmWithCode(currentTrack, code.text.toString())
        }
        // Written only on the first view creation. Arguments outlive the view, so a later
        // re-creation reuses the first time and the wait does not start over. elapsedRealtime
        // counts from boot and does not jump when the wall clock is changed.
        if (!arguments.containsKey(KEY_SHOWN_AT)) arguments.putLong(KEY_SHOWN_AT, SystemClock.elapsedRealtime())
        val useSms = view.findViewById<Button>(R.id.button_resend)
        // The timer reports the button's title and whether it is still waiting, and the button
        // stays disabled while it waits. The trailing lambda, which switches the view model to
        // SMS, is handed to the timer, and clicks reach it only through onResendClick.
        val timer = SmsResendTimer(requireContext(), { title, waiting ->
            useSms.text = title
            useSms.isEnabled = !waiting
        }, arguments.getLong(KEY_SHOWN_AT)) { viewModel.useSmsForConfirm(currentTrack) }
        useSms.setOnClickListener { timer.onResendClick() }
        this.timer = timer
    }

    override fun onDestroyView() {
        // Stopped before the view goes, because the timer's callback writes to this view's button.
        timer?.stop()
        super.onDestroyView()
    }

    /**
     * Every error, including one not about the code, shows in this page's error text instead of
     * going to the host.
     */
    override fun isErrorHandled(errorCode: String) = true

    companion object {
        private const val KEY_SHOWN_AT = "shown_at"

        fun screen(): String = CallScreen::class.java.canonicalName!!

        /**
         * The result joins the same bundle after baseNewInstance has put the track there, so
         * requireArguments cannot fail at this point.
         */
        fun createFragment(track: RegTrack, result: PhoneConfirmationResult) =
            baseNewInstance(track) { CallScreen() }.apply { requireArguments().putParcelable(KEY_RESULT, result) }
    }
}
