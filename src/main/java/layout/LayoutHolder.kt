package layout

import android.content.Context
import android.view.LayoutInflater
import android.view.View

/** A layout inflated from [resId] ([root]), whose views are looked up through [finder]. */
open class LayoutHolder<V : View>(ctx: Context, resId: Int) {
    @Suppress("UNCHECKED_CAST")
    val root: V = LayoutInflater.from(ctx).inflate(resId, null) as V

    private val finder = Finder()

    fun finder() = finder

    inner class Finder {
        /** The view [id] of the layout; it must be there. */
        fun <T : View> find(id: Int): T = checkNotNull(root.findViewById<T>(id)) { "no view ${root.resources.getResourceName(id)}" }
    }
}
