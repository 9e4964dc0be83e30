/*
 * Shows and handles a skip action for lite registration screens, both as a button in the layout
 * and as a toolbar menu item. The caller supplies what skipping does, whether it is allowed and
 * how it is reported. Visibility is read from isSkipAllowed each time the button is bound or the
 * menu is inflated.
 */
package com.yandex.passport.internal.ui.domik.litereg

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.Button
import com.yandex.passport.R

internal class SkipMenuController(
    private val skip: () -> Unit,
    private val isSkipAllowed: () -> Boolean,
    private val reportSkip: () -> Unit
) {

    private fun onSkipClick(view: View) {
        skip()
    }

    fun bindSkipButton(view: View, savedInstanceState: Bundle?) {
        // If the layout has no button with this id, nothing is bound.
        view.findViewById<Button>(R.id.button_skip)?.apply {
            setOnClickListener(::onSkipClick)
            visibility = if (isSkipAllowed()) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
    }

    fun inflateMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.passport_social_reg, menu)
        menu.findItem(R.id.action_skip).isVisible = isSkipAllowed()
    }

    fun onMenuItemSelected(menuItem: MenuItem): Boolean =
        when (menuItem.itemId) {
            R.id.action_skip -> {
                // Only the menu path reports the skip before performing it; the button click calls
                // skip alone.
                reportSkip()
                skip()
                // Returning true marks the item as handled. Other ids return false so the host can
                // pass them on.
                true
            }
            else -> false
        }
}
