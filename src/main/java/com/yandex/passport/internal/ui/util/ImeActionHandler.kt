package com.yandex.passport.internal.ui.util

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView

/** The keyboard actions a field answers. */
interface EditorActions {
    interface Listener {
        fun onDone(view: TextView, text: String)

        fun onNext(view: TextView, text: String)
    }
}

/** Hands a field's Done and Next keyboard actions, with its text, to [listener]. */
class ImeActionHandler(private val listener: EditorActions.Listener) : TextView.OnEditorActionListener {
    fun attach(view: TextView) = view.setOnEditorActionListener(this)

    override fun onEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
        when (actionId) {
            EditorInfo.IME_ACTION_DONE -> listener.onDone(view, view.text.toString())
            EditorInfo.IME_ACTION_NEXT -> listener.onNext(view, view.text.toString())
            else -> return false
        }
        return true
    }
}
