package slab

import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.CoroutineContext
import mvi.view.Ui

/**
 * A piece of UI shown in a [Slot]: attached while it is shown; its coroutines run on the main
 * thread while it is attached and are cancelled at detach. A slab gives its UI by [provideUi] or
 * [viewHolder]: overriding one is enough.
 */
abstract class BaseSlab<V : View, U : Ui<V>> : CoroutineScope {
    private var job: Job = Job().apply { cancel() }

    override val coroutineContext: CoroutineContext get() = Dispatchers.Main.immediate + job

    @Suppress("UNCHECKED_CAST")
    open fun provideUi(): U = viewHolder as U

    open val viewHolder: Ui<*> get() = provideUi()

    fun isAttached(): Boolean = job.isActive

    open fun onAttach() {
        job = SupervisorJob()
    }

    open fun onDetach() {
        job.cancel()
    }
}
