package dsl

import android.content.Context
import android.view.ContextThemeWrapper
import android.view.View
import mvi.view.Ui

/** What views are built with: their context. */
interface ViewBuilder {
    val ctx: Context
}

/** A builder that takes the views built in it as children. */
interface ParentBuilder {
    fun addToParent(view: View)
}

/** A layout built in code: its root is made by [createView] on first use. */
abstract class LayoutUi<V : View>(override val ctx: Context) : Ui<V>, ViewBuilder {
    abstract fun createView(ui: ViewBuilder): V

    override val root: V by lazy { createView(this) }
}

/** [ctx] with the theme [theme] over it (0: [ctx] itself). */
fun themedContext(ctx: Context, theme: Int): Context = if (theme == 0) ctx else ContextThemeWrapper(ctx, theme)
