package slab

import android.view.View
import kotlinx.coroutines.launch
import mvi.view.Ui

abstract class BindableSlab<V : View, U : Ui<V>, B> : BaseSlab<V, U>(), Bindable<B> {

    /**
     * Pending data, held until the slab is attached; null means nothing waits to bind.
     */
    private var data: B? = null

    override fun onAttach() {
        super.onAttach()
        if (data != null) launchAndBind()
    }

    override fun onDetach() {
        super.onDetach()
        // Data still pending at detach is dropped, not bound on the next attach.
        data = null
    }

    abstract suspend fun bindData(data: B)

    override fun bind(data: B) {
        this.data = data
        if (isAttached()) launchAndBind()
    }

    private fun launchAndBind() {
        launch {
            data?.let {
                bindData(it)
                // Cleared after binding so a later attach does not bind the same data again; newer
                // data given meanwhile stays for its own bind.
                if (data === it) data = null
            }
        }
    }

}
