/*
 * Mirrors each text change into the row's label, either at once or, with deferUpdate, from a
 * coroutine launched in the scope that ViewScopes gives for the text view's owner.
 */
package com.yandex.passport.internal.flags.experiments

import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView

import kotlinx.coroutines.launch

import scopes.ViewScopes

internal class TextChangeWatcher(
    private val deferUpdate: Boolean,
    private val textView: TextView,
    private val ui: ExperimentsInternalTestActivity.JsonArrayAdapter.ElementUi
) : TextWatcher {
    override fun beforeTextChanged(sequence: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(sequence: CharSequence, start: Int, before: Int, count: Int) {
        if (deferUpdate) {
            // update the label from a coroutine in the view's scope
            ViewScopes.scopeOf(ViewScopes.ownerOf(textView)).launch {
                // The captured sequence is assigned as is, without conversion to a string.
                ui.label.text = sequence
            }
        } else {
            ui.label.text = sequence
        }
    }

    override fun afterTextChanged(edit: Editable) {}
}
