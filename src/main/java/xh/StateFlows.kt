package xh

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

typealias y_2<T> = StateFlow<T>

/** A state flow whose holder sets its value ([setValue]); others read it as a [y_2]. */
class r_2<T> internal constructor(private val flow: MutableStateFlow<T>) : StateFlow<T> by flow {
    fun setValue(value: T) {
        flow.value = value
    }
}

object a0_2 {
    fun <T> a(value: T): r_2<T> = r_2(MutableStateFlow(value))
}
