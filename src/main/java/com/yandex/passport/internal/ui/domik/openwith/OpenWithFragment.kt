/*
 * Bottom sheet listing the installed mail apps, built in code rather than from a layout. Each app
 * from OpenWithItem.list becomes a text row with 16dp padding and 18sp text. Tapping a row starts
 * that app and dismisses the sheet, and any dismissal also finishes the host activity. With no
 * mail apps the sheet is an empty column.
 */
package com.yandex.passport.internal.ui.domik.openwith

import android.content.DialogInterface
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.yandex.passport.internal.ui.base.BottomSheetFragment

/** The sheet of mail apps to open the sent message with: a pick opens that app and closes the sheet and its screen. */
internal class OpenWithFragment : BottomSheetFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        // Converts 16dp to pixels: at a density of 2.0 this is 32 px, and toInt truncates any
        // fraction.
        val padding = (16 * resources.displayMetrics.density).toInt()
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            OpenWithItem.list(context.packageManager).forEach { item ->
                addView(TextView(context).apply {
                    text = item.label
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
                    setPadding(padding, padding, padding, padding)
                    setOnClickListener { startActivity(item.intent); dismiss() }
                })
            }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        activity?.finish()
    }
}
