/*
 * Builds the bouncer screen's root: a FrameLayout whose single full-size child is a view held in a
 * Slot. The constructor creates that view once through CreateViewFunction and wraps it in slot.
 * createView later takes it back out through slot.view() and places it under a new FrameLayout
 * root, so slot must be set before createView runs.
 */
package com.yandex.passport.internal.ui.bouncer

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import dsl.LayoutUi
import dsl.ParentBuilder
import dsl.ViewBuilder
import dsl.themedContext
import layouts.FrameLayoutBuilder
import slab.Slot
import slab.SlotView

internal class BouncerLayout(activity: BouncerActivity) : LayoutUi<FrameLayout>(activity) {

    val slot: Slot

    init {
        // Theme 0 and style 0 send CreateViewFunction down its unstyled branch.
        val factory: (Context, Int, Int) -> View = CreateViewFunction
        val view = factory(themedContext(ctx, 0), 0, 0)
        // Attaches the view right away when the layout itself acts as a parent builder.
        val builder: Any = this
        if (builder is ParentBuilder) {
            builder.addToParent(view)
        }
        slot = Slot(view as SlotView)
    }

    override fun createView(ui: ViewBuilder): FrameLayout {
        val root = FrameLayoutBuilder(themedContext(ui.ctx, 0), 0, 0)
        if (ui is ParentBuilder) {
            ui.addToParent(root)
        }
        val slotView = slot.view()
        val provider: (Context, Int, Int) -> View = { _, _, _ -> slotView }
        val child = provider(themedContext(root.ctx, 0), 0, 0)
        root.addToParent(child)
        child.layoutParams = root.createLayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        return root
    }
}
