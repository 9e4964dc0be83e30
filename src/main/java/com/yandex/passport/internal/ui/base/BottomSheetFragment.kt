/*
 * Base bottom sheet dialog fragment that opens fully expanded and treats collapsing or hiding the
 * sheet as cancellation. Once the view is laid out, setupBehavior finds the sheet's behavior
 * inside the dialog and sets it expanded. It also registers a callback that calls onCancel. expand
 * can expand the sheet again later. The parent of the fragment's view gets a transparent
 * background once the activity is created.
 */
package com.yandex.passport.internal.ui.base

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.yandex.passport.R
import com.yandex.passport.legacy.LegacyViewUtils

open class BottomSheetFragment : BottomSheetDialogFragment() {

    /**
     * Resolved anew on every access from the dialog's design_bottom_sheet container; it is null
     * while there is no dialog.
     */
    private val bottomSheetBehavior: BottomSheetBehavior<FrameLayout>?
        get() = (dialog as BottomSheetDialog?)?.run {
            val bottomSheet = findViewById<FrameLayout>(R.id.design_bottom_sheet)
            return@run BottomSheetBehavior.from(bottomSheet!!)
        }

    private fun setupBehavior() {
        // Without a dialog, no state is set and no callback is added.
        val behavior = bottomSheetBehavior ?: return
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
        behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }

            override fun onStateChanged(bottomSheet: View, state: Int) {
                // A swipe that only collapses the sheet dismisses it the same way as hiding it.
                // Dragging, settling and expanded states are ignored.
                when (state) {
                    BottomSheetBehavior.STATE_COLLAPSED -> onCancel(dialog!!)
                    BottomSheetBehavior.STATE_HIDDEN -> onCancel(dialog!!)
                    else -> {

                    }
                }
            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Behaviour is set up at once if the view is already laid out, else deferred by one
        // message, until its first layout.
        if (LegacyViewUtils.isLaidOut(view)) return setupBehavior()

        view.post {
            setupBehavior()
        }
    }

    /**
     * Does nothing if no dialog is present.
     */
    fun expand() {
        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        (view!!.parent as View).setBackgroundColor(Color.TRANSPARENT)
    }
}
