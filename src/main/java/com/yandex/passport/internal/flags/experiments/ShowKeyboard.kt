/*
 * Swaps a row from its label to its input field, copies the label text into the input, waits, then
 * asks the input method to show the soft keyboard for the input.
 */
package com.yandex.passport.internal.flags.experiments

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import androidx.core.content.ContextCompat

import kotlinx.coroutines.delay

import time.Durations

internal suspend fun showKeyboard(
    view: TextView,
    ui: ExperimentsInternalTestActivity.JsonArrayAdapter.ElementUi,
    context: Context
) {
    view.visibility = View.GONE
    ui.input.visibility = View.VISIBLE
    // Making the input visible and focusable before requestFocus lets it take focus, which a GONE
    // or non-focusable view cannot.
    ui.input.isFocusableInTouchMode = true
    ui.input.isFocusable = true
    ui.input.requestFocus()
    ui.input.setText(view.text.toString())
    delay(Durations.toMillis(Durations.of(0, 0, 0, 200)))
    // Throws IllegalStateException when no input method service is available.
    val inputMethodManager = ContextCompat.getSystemService(context, InputMethodManager::class.java)
        ?: throw IllegalStateException("No keyboard to show")
    inputMethodManager.showSoftInput(
        ui.input,
        InputMethodManager.SHOW_IMPLICIT
    )
}
