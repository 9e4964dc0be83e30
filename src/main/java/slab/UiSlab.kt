/*
 * Slab that supplies the Ui given to its constructor, unchanged.
 */
package slab

import android.view.View
import mvi.view.Ui

open class UiSlab<V : View, U : Ui<V>> constructor(
    private val ui: U,
): BaseSlab<V, U>() {

    override fun provideUi(): U {
        return ui
    }

}
