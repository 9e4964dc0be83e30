package scopes

import android.content.ContextWrapper
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope

/** Coroutine scopes of views: the scope of the lifecycle that owns a view's window, else its context's (an activity's). */
object ViewScopes {
    fun ownerOf(view: View): LifecycleOwner = view.findViewTreeLifecycleOwner()
        ?: generateSequence(view.context) { (it as? ContextWrapper)?.baseContext }.filterIsInstance<LifecycleOwner>().first()

    fun scopeOf(owner: LifecycleOwner): CoroutineScope = owner.lifecycleScope
}
