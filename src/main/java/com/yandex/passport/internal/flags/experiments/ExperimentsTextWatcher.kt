/*
 * Writes text typed in a row back into the adapter's items at that row's position, either directly
 * or in a coroutine on the view's lifecycle scope.
 */
package com.yandex.passport.internal.flags.experiments

import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

internal class ExperimentsTextWatcher(
    private val useLifecycleScope: Boolean,
    private val view: TextView,
    private val adapter: ExperimentsInternalTestActivity.JsonArrayAdapter,
    private val position: Int,
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) = Unit
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        if (useLifecycleScope) {
            // Requires the view to be attached under a lifecycle owner; otherwise the !! throws.
            view.findViewTreeLifecycleOwner()!!.lifecycleScope.launch {
                // The check runs inside the coroutine, so a list that shrank before the coroutine
                // runs is not written past its end.
                if (adapter.items.size > position) {
                    adapter.items[position] = s.toString()
                }
            }
        } else {
            if (adapter.items.size > position) {
                adapter.items[position] = s.toString()
            }
        }
    }

    override fun afterTextChanged(s: Editable) = Unit
}
