package slab

import android.view.View

/** Makes the view of a piece of UI. */
interface Slab<V : View> {
    fun createView(): V
}
