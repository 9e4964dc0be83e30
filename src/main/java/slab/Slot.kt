package slab

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

/** The view a [Slot] shows its slab in. */
class SlotView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr, defStyleRes)

/** A place on a screen that shows one slab at a time: inserting another detaches the one shown. */
class Slot(private val view: SlotView) {
    var current: BaseSlab<*, *>? = null
        private set

    fun view(): View = view

    fun insert(slab: BaseSlab<*, *>) {
        if (slab === current) return
        current?.onDetach()
        (current as? Bindable<*>)?.unbind()
        view.removeAllViews()
        view.addView(slab.provideUi().root, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        current = slab
        slab.onAttach()
    }
}
