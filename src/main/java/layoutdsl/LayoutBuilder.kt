package layoutdsl

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout

/** A frame layout that makes the layout params of the views put in it. */
open class LayoutBuilder(context: Context) : FrameLayout(context) {
    fun createLayoutParams(width: Int, height: Int): ViewGroup.LayoutParams = LayoutParams(width, height)
}
