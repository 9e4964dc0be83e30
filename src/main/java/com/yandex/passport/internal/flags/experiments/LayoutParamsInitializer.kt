/*
 * Prepares an EditText as hidden and filling its parent, using FrameLayout params created by the
 * given LayoutBuilder.
 */
package com.yandex.passport.internal.flags.experiments

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout

import layoutdsl.LayoutBuilder

internal class LayoutParamsInitializer(private val layout: LayoutBuilder) : (EditText) -> Unit {
    override fun invoke(editText: EditText) = configure(editText)

    private fun configure(editText: EditText) {
        editText.visibility = View.GONE
        // The builder's params are cast to FrameLayout.LayoutParams, which throws if it returns
        // another type; the WRAP_CONTENT sizes they start with are replaced by MATCH_PARENT.
        editText.layoutParams =
            (layout.createLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT) as FrameLayout.LayoutParams).apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.MATCH_PARENT
            }
    }
}
