/*
 * Base view model that holds shared error and loading state and cancels registered work when
 * cleared. Tracked interactions forward their errors into errors and their loading changes into
 * updateLoading. That method keeps a count, so loading stays true while any source is still
 * pending. Plain and keyed cancellers and tracked interactions are cancelled together in
 * onCleared.
 */
package com.yandex.passport.internal.ui.base

import android.os.Bundle
import androidx.lifecycle.ViewModel
import com.yandex.passport.internal.interaction.Interaction
import com.yandex.passport.internal.ui.UiError
import com.yandex.passport.internal.ui.util.NotNullMutableLiveData
import com.yandex.passport.internal.ui.util.SingleLiveEvent
import com.yandex.passport.legacy.lx.AvatarLoadingTask
import com.yandex.passport.legacy.lx.Cancellers
import com.yandex.passport.legacy.lx.KeyedCancellers

internal open class BaseViewModel : ViewModel() {

    val errors = SingleLiveEvent<UiError>()

    val loading = NotNullMutableLiveData.create(false)
    private var pendingCount = 0

    private val cancellations = Cancellers()
    private val keyedCancellations = KeyedCancellers()
    private val interactions = mutableListOf<Interaction>()

    /**
     * Cancels the plain and keyed cancellers and every tracked interaction.
     */
    override fun onCleared() {
        super.onCleared()
        cancellations.cancel()
        keyedCancellations.cancel()
        interactions.forEach { it.cancel() }
    }

    fun addCanceller(canceller: AvatarLoadingTask) {
        cancellations.add(canceller)
    }

    fun addKeyedCanceller(key: Int, canceller: AvatarLoadingTask) {
        keyedCancellations.add(key, canceller)
    }

    fun showError(error: UiError) {
        errors.postValue(error)
    }

    /**
     * Counts overlapping loading requests. Two true calls and then one false leave the count at 1
     * and loading true. Extra false calls never push the count below zero.
     */
    fun updateLoading(isLoading: Boolean) {
        if (isLoading) {
            pendingCount++
        } else {
            if (pendingCount > 0) pendingCount--
        }

        loading.postValue(pendingCount > 0)
    }

    fun <T : Interaction> track(interaction: T): T {
        interactions.add(interaction)
        // Both observers use observeForever and are not removed here. Errors go through setValue,
        // which LiveData requires to run on the main thread.
        interaction.errors.observeForever(errors::setValue)
        interaction.loading.observeForever(::updateLoading)
        return interaction
    }

    /**
     * Subclasses override these hooks to write and read their own state; by default both do
     * nothing.
     */
    open fun saveState(saveTo: Bundle) {
    }

    open fun restoreState(savedState: Bundle?) {
    }
}
