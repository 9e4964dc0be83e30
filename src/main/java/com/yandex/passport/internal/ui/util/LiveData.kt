package com.yandex.passport.internal.ui.util

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

/** An event: a value set is handed to the observers (with a lifecycle) once, not again on their next start. */
open class SingleLiveEvent<T> : MutableLiveData<T>() {
    private val pending = AtomicBoolean(false)

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) =
        super.observe(owner) { if (pending.compareAndSet(true, false)) observer.onChanged(it) }

    override fun setValue(value: T?) {
        pending.set(true)
        super.setValue(value)
    }

    /** Observes its values (each non-null one) for as long as [owner] lives. */
    fun observeNonNull(owner: LifecycleOwner, observer: (T) -> Unit) = observe(owner) { value -> if (value != null) observer(value) }
}

/** Live data that always holds a value. */
class NotNullMutableLiveData<T : Any>(value: T) : MutableLiveData<T>(value) {
    override fun getValue(): T = super.getValue()!!

    companion object {
        fun <T : Any> create(value: T) = NotNullMutableLiveData(value)
    }
}

/** Hands [onValue] each value that is not null. */
class NotNullObserver<T : Any>(private val onValue: (T) -> Unit) : Observer<T?> {
    override fun onChanged(value: T?) {
        if (value != null) onValue(value)
    }
}

