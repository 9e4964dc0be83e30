package viewdsl

import android.content.Context
import android.util.AttributeSet
import android.view.View

/** Makes a view of a class by its (Context) or (Context, AttributeSet?, Int, Int) constructor. */
object ViewInstantiator {
    fun <V : View> instantiate(type: Class<V>, context: Context): V = type.getConstructor(Context::class.java).newInstance(context)

    fun <V : View> instantiateStyled(type: Class<V>, context: Context, defStyleAttr: Int, defStyleRes: Int): V = type
        .getConstructor(Context::class.java, AttributeSet::class.java, Int::class.java, Int::class.java)
        .newInstance(context, null, defStyleAttr, defStyleRes)
}
