package styledviews

import android.content.Context
import android.util.AttributeSet
import android.view.View

/** A plain view made with a default style. */
open class StyledView(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) :
    View(context, attrs, defStyleAttr, defStyleRes)
