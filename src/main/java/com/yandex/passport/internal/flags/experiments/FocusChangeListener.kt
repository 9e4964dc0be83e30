/*
 * On losing focus, hides the edit field and shows the row's label again with the edited text
 * copied into it; gaining focus changes nothing.
 */
package com.yandex.passport.internal.flags.experiments

import android.view.View
import android.widget.EditText

internal class FocusChangeListener(
    private val editText: EditText,
    private val ui: ExperimentsInternalTestActivity.JsonArrayAdapter.ElementUi
) : View.OnFocusChangeListener {
    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        if (!hasFocus) {
            editText.visibility = View.GONE
            ui.label.visibility = View.VISIBLE
            ui.label.text = editText.text
        }
    }

}
