/*
 * A page that shows the captcha image its view model loads and sends the typed answer, together
 * with the track, for a password sign-in. The first URL comes from the arguments. Later URLs
 * arrive on captchaUrlLive, and each one clears the answer and loads its own image. A count of
 * submits tells the view model whether this is a repeat try.
 */
package com.yandex.passport.internal.ui.domik.captcha

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import com.yandex.passport.R
import com.yandex.passport.internal.analytics.DomikStatefulReporter
import com.yandex.passport.internal.di.component.PassportProcessGlobalComponent
import com.yandex.passport.internal.ui.domik.AuthTrack
import com.yandex.passport.internal.ui.domik.base.BaseDomikFragment

/**
 * The captcha page: the picture of the captcha the backend asks to solve, and its answer. Next signs
 * in with the track's password and the answer; a wrong answer brings a new picture.
 */
internal class CaptchaFragment : BaseDomikFragment<CaptchaViewModel, AuthTrack>() {
    /**
     * Counts submits only for this fragment instance. It is not saved, so it is back at 0 after
     * the fragment is recreated.
     */
    private var attempts = 0

    override val statefulType: DomikStatefulReporter.Screen
        get() = DomikStatefulReporter.Screen.CAPTCHA

    override fun createViewModel(component: PassportProcessGlobalComponent) = domikComponent.newCaptchaViewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(domikComponent.domikDesignProvider.captchaLayout, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val answer = view.findViewById<EditText>(R.id.edit_captcha)
        viewModel.captchaImageLive.observe(viewLifecycleOwner, view.findViewById<ImageView>(R.id.image_captcha)::setImageBitmap)
        // A new captcha URL empties the old answer before its picture loads.
        viewModel.captchaUrlLive.observe(viewLifecycleOwner) { answer.text = null; viewModel.loadCaptcha(it) }
        // The argument's URL is loaded only while captchaUrlLive has no value. Once it has one,
        // the observer above receives it on subscribing and loads that URL instead.
        if (viewModel.captchaUrlLive.value == null) viewModel.loadCaptcha(requireArguments().getString(KEY_URL)!!)
        submitButton.setOnClickListener {
            clearErrors()
            // The comparison uses the value before the increment: the first submit gives 0 > 0,
            // which is false, and every later submit gives true.
            viewModel.authorizeByPassword(currentTrack, answer.text.toString(), attempts++ > 0)
        }
    }

    /**
     * Every error shows in this page's error text.
     */
    override fun isErrorHandled(errorCode: String) = true

    companion object {
        val TAG: String = CaptchaFragment::class.java.canonicalName!!

        private const val KEY_URL = "captcha-url"

        fun newInstance(track: AuthTrack, captchaUrl: String): CaptchaFragment =
            baseNewInstance(track) { CaptchaFragment() }.apply { requireArguments().putString(KEY_URL, captchaUrl) }
    }
}
