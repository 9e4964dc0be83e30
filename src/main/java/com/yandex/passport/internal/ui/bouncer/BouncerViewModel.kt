/*
 * Keeps the bouncer's login model alive as an Android ViewModel and connects it to the UI. The
 * model's component is created on construction and wired to this object at once. bind later
 * attaches a wish source and a renderer to that same model.
 */
package com.yandex.passport.internal.ui.bouncer

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.yandex.passport.internal.di.PassportProcessGlobalComponentProvider
import com.yandex.passport.internal.ui.bouncer.model.BouncerState
import com.yandex.passport.internal.ui.bouncer.model.BouncerWish
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.launch
import mvi.store.Renderer
import mvi.store.WishSource

internal class BouncerViewModel : ViewModel(), CoroutineScope {
    private val loginComponent = PassportProcessGlobalComponentProvider.getPassportProcessGlobalComponent()
        .createLoginModelComponent(ViewModelHolder(this))

    /**
     * Coroutines started in this scope end when the ViewModel is cleared.
     */
    override val coroutineContext: CoroutineContext
        get() = viewModelScope.coroutineContext

    init {
        loginComponent.model.wireWith(this)
    }

    suspend fun bind(source: WishSource<BouncerWish>, renderer: Renderer<BouncerState>) {
        // The scope carries the caller's job, so both launches run as its children. bind returns
        // right after launching them, and they are cancelled together with the caller.
        val scope = CoroutineScope(currentCoroutineContext())
        val model = loginComponent.model

        scope.launch { model.bindSource(source) }
        scope.launch { model.bindRenderer(renderer) }
    }

    class ViewModelHolder(private val viewModel: BouncerViewModel)
}
