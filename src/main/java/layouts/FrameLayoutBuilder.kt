package layouts

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import dsl.ParentBuilder

/** A frame layout built in code, taking the views built in it as children. */
class FrameLayoutBuilder(val ctx: Context, defStyleAttr: Int, defStyleRes: Int) :
    FrameLayout(ctx, null, defStyleAttr, defStyleRes), ParentBuilder {
    override fun addToParent(view: View) = addView(view)

    fun createLayoutParams(width: Int, height: Int) = LayoutParams(width, height)
}
