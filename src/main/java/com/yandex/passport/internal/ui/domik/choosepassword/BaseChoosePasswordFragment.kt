/*
 * Inflates the shared password layout and keeps the screenshot guard tied to the password field
 * while the view lives. Next clears the previous error and passes the field's raw text to the
 * subclass, and every error shows on this page.
 */
package com.yandex.passport.internal.ui.domik.choosepassword

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.yandex.passport.R
import com.yandex.passport.internal.ui.domik.BaseTrack
import com.yandex.passport.internal.ui.domik.base.BaseDomikFragment
import com.yandex.passport.internal.ui.domik.base.DomikBaseViewModel
import com.yandex.passport.internal.ui.util.ScreenshotDisabler

/** The base of a page where a new account's password is chosen: next hands it to [onPasswordEntered]; its errors show here. */
internal abstract class BaseChoosePasswordFragment<V : DomikBaseViewModel, T : BaseTrack> : BaseDomikFragment<V, T>() {
    /**
     * Called on each click of next, with the text exactly as typed.
     */
    abstract fun onPasswordEntered(password: String)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.passport_fragment_domik_choose_password, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val field = view.findViewById<EditText>(R.id.edit_password)
        // Registered on the view's lifecycle rather than the fragment's, so it ends with the view.
        viewLifecycleOwner.lifecycle.addObserver(ScreenshotDisabler(field))
        submitButton.setOnClickListener {
            clearErrors()
            // The text is neither trimmed nor checked for emptiness here, so an empty password
            // still goes on.
            onPasswordEntered(field.text.toString())
        }
    }

    override fun isErrorHandled(errorCode: String) = true
}
