/*
 * Phone number pages share this layout. The base finds the common views, this class finds the
 * social header and the phone field, and a subclass decides what next does. The field is formatted
 * as it is typed, and it is prefilled from the track only on a fresh start.
 */
package com.yandex.passport.internal.ui.domik.common

import android.os.Bundle
import android.telephony.PhoneNumberFormattingTextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.yandex.passport.R
import com.yandex.passport.internal.ui.domik.BaseTrack
import com.yandex.passport.internal.ui.domik.base.BaseDomikFragment
import com.yandex.passport.internal.ui.domik.base.DomikBaseViewModel

/**
 * The base of a page that asks a phone number ([phoneEditText], prefilled from the track): next hands
 * it to [submitPhoneNumber]. A social registration's page shows its message above ([socialHeaderView]).
 */
internal abstract class CommonDomikFragment<V : DomikBaseViewModel, T : BaseTrack> : BaseDomikFragment<V, T>() {
    lateinit var socialHeaderView: TextView
    lateinit var phoneEditText: EditText

    /**
     * Subclasses override this to show the header. It is read once per view creation.
     */
    open val shouldShowSocialHeader: Boolean get() = false

    abstract fun submitPhoneNumber()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.passport_fragment_domik_phone, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        socialHeaderView = view.findViewById(R.id.text_social_message)
        socialHeaderView.visibility = if (shouldShowSocialHeader) View.VISIBLE else View.GONE
        phoneEditText = view.findViewById(R.id.edit_phone_number)
        // The no-argument watcher formats by the country of the device's default locale.
        phoneEditText.addTextChangedListener(PhoneNumberFormattingTextWatcher())
        // Only when nothing was saved. After a restore, the field keeps what the user had typed,
        // not the track's number.
        if (savedInstanceState == null) currentTrack.phoneNumber?.let(phoneEditText::setText)
        submitButton.setOnClickListener {
            clearErrors()
            // The subclass reads phoneEditText itself, after the previous error has been hidden.
            submitPhoneNumber()
        }
    }
}
