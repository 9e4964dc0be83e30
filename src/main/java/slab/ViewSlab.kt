/*
 * Ui whose root is built on first access from onBuildUi's slab, then reused.
 */
package slab

import android.view.View
import mvi.view.Ui

abstract class ViewSlab<V : View>: Ui<V> {

    private val rootLazy: Lazy<V> = lazy {
        onBuildUi().createView()
    }

    abstract fun onBuildUi(): Slab<out V>

    override val root: V
        get() = rootLazy.value
}
