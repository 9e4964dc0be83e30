package com.yandex.passport.internal.ui.domik.base

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.yandex.passport.R
import com.yandex.passport.internal.analytics.DomikStatefulReporter
import com.yandex.passport.internal.analytics.EventReporter
import com.yandex.passport.internal.di.component.PassportProcessGlobalComponent
import com.yandex.passport.internal.di.getPassportProcessGlobalComponent
import com.yandex.passport.internal.flags.FlagResolver
import com.yandex.passport.internal.ui.UiError
import com.yandex.passport.internal.ui.domik.BaseTrack
import com.yandex.passport.internal.ui.domik.CommonViewModel
import com.yandex.passport.internal.ui.domik.DomikComponent
import java.util.concurrent.Callable

/**
 * The base of a domik page: its view model ([createViewModel]), its track (from its arguments), the
 * domik's component and shared view model (from its host, a [DomikComponent.Owner]), and the views
 * the pages share: the next button (`button_next`), the error (`text_error`), the hint
 * (`text_message`). An error whose code the page handles ([isErrorHandled]) is shown on it; any other
 * goes to the host.
 */
internal abstract class BaseDomikFragment<V : DomikBaseViewModel, T : BaseTrack> : Fragment() {
    lateinit var viewModel: V
    lateinit var currentTrack: T
    lateinit var commonViewModel: CommonViewModel
    lateinit var statefulReporter: DomikStatefulReporter
    lateinit var eventReporter: EventReporter
    lateinit var flagRepository: FlagResolver

    var continueButton: Button? = null
    var messageView: TextView? = null
    var hintView: TextView? = null
    var scrollView: ScrollView? = null

    /** The next button, which every page that has a form has. */
    val submitButton: Button get() = continueButton!!

    val domikComponent: DomikComponent get() = (requireActivity() as DomikComponent.Owner).domikComponent

    /** The page, as the reports name it. */
    abstract val statefulType: DomikStatefulReporter.Screen

    abstract fun createViewModel(component: PassportProcessGlobalComponent): V

    @Suppress("UNCHECKED_CAST")
    override fun onCreate(savedInstanceState: Bundle?) {
        val component = getPassportProcessGlobalComponent()
        currentTrack = requireArguments().getParcelable<BaseTrack>(KEY_TRACK) as T
        commonViewModel = domikComponent.commonViewModel
        statefulReporter = domikComponent.statefulReporter
        eventReporter = component.eventReporter
        flagRepository = component.flagResolver
        viewModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
            override fun <M : ViewModel> create(modelClass: Class<M>): M = createViewModel(component) as M
        })[DomikBaseViewModel::class.java] as V
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        continueButton = view.findViewById(R.id.button_next)
        messageView = view.findViewById(R.id.text_error)
        hintView = view.findViewById(R.id.text_message)
        scrollView = view.findViewById(R.id.scroll_view)
        viewModel.errors.observeNonNull(viewLifecycleOwner, ::showError)
        viewModel.loading.observe(viewLifecycleOwner) { setFormEnabled(!it) }
    }

    override fun onStart() {
        super.onStart()
        statefulReporter.reportScreen(statefulType)
    }

    /** Whether this page shows the error [errorCode] itself (its own fields' errors); otherwise the host does. */
    open fun isErrorHandled(errorCode: String): Boolean = false

    open fun canGoBack(): Boolean = true

    open fun showError(error: UiError) {
        eventReporter.reportError(error)
        val view = messageView
        if (view != null && isErrorHandled(error.errorCode)) {
            view.text = errorText(error.errorCode)
            view.visibility = View.VISIBLE
        } else {
            commonViewModel.postEventError(error)
        }
    }

    /** The text of the error [errorCode]: its string (`passport_error_` and the code, its dots as underscores), else the code. */
    fun errorText(errorCode: String): String {
        val id = resources.getIdentifier("passport_error_" + errorCode.replace('.', '_'), "string", requireContext().packageName)
        return if (id != 0) getString(id) else errorCode
    }

    fun clearErrors() {
        messageView?.visibility = View.GONE
    }

    open fun hidePasswordError() = clearErrors()

    /** Puts the cursor in [field] and shows the [hint] under it, if it has one. */
    fun showHint(field: EditText, hint: TextView?) {
        field.requestFocus()
        if (!hint?.text.isNullOrEmpty()) hint?.visibility = View.VISIBLE
    }

    /** Shows the form at once, not waiting for smart lock. */
    fun setupSmartLock(view: View) {
        view.findViewById<View>(R.id.progress_common)?.visibility = View.GONE
        view.findViewById<View>(R.id.scroll_view)?.visibility = View.VISIBLE
    }

    open fun setFormEnabled(enabled: Boolean) {
        continueButton?.isEnabled = enabled
    }

    companion object {
        const val KEY_TRACK = "track"

        /** A page made by [creator], with [track] in its arguments. */
        fun <F : BaseDomikFragment<*, *>> baseNewInstance(track: BaseTrack, creator: Callable<F>): F =
            creator.call().apply { arguments = Bundle().apply { putParcelable(KEY_TRACK, track) } }
    }
}
