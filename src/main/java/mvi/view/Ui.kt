package mvi.view

import android.view.View

/** A piece of UI: its root view. */
interface Ui<out V : View> {
    val root: V
}
