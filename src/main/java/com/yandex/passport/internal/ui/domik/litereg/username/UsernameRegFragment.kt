/*
 * Name page of the lite registration, inflating a fixed layout rather than one from the design
 * provider. Submitting reads both name fields, trims them and stores them on a copy of the track
 * via withName. It then passes that copy to the view model's next(), which decides the following
 * step.
 */
package com.yandex.passport.internal.ui.domik.litereg.username

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.yandex.passport.R
import com.yandex.passport.internal.analytics.DomikStatefulReporter
import com.yandex.passport.internal.di.component.PassportProcessGlobalComponent
import com.yandex.passport.internal.ui.domik.RegTrack
import com.yandex.passport.internal.ui.domik.base.BaseDomikFragment
import com.yandex.passport.internal.ui.domik.litereg.LiteRegViewModel

/** The lite registration's name page: the first and last name go on the track, then the next step follows. */
internal class UsernameRegFragment : BaseDomikFragment<LiteRegViewModel, RegTrack>() {
    override val statefulType = DomikStatefulReporter.Screen.LITE_REG_USERNAME

    override fun createViewModel(component: PassportProcessGlobalComponent) = domikComponent.newLiteRegViewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.passport_fragment_domik_lite_name, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This local helper looks a field up by id when the click happens, so it reads the values
        // current at submit time. Empty fields yield empty strings, which are passed on without
        // any check on this page.
        fun text(id: Int) = view.findViewById<EditText>(id).text.toString().trim()
        submitButton.setOnClickListener { viewModel.next(currentTrack.withName(text(R.id.edit_first_name), text(R.id.edit_last_name))) }
    }

    companion object {
        val TAG: String = UsernameRegFragment::class.java.canonicalName!!

        fun createFragment(regTrack: RegTrack) = baseNewInstance(regTrack) { UsernameRegFragment() }
    }
}
