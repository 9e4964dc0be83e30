package com.yandex.passport.internal.ui.domik.base

import com.yandex.passport.internal.network.exception.NetworkException
import com.yandex.passport.internal.ui.UiError
import com.yandex.passport.internal.ui.base.BaseViewModel
import com.yandex.passport.internal.ui.domik.DomikResultProvider
import java.io.IOException

/**
 * The base of the domik pages' view models: [errors] to show and [loading] (from BaseViewModel), and
 * the error an exception of a backend call stands for.
 */
internal open class DomikBaseViewModel : BaseViewModel() {
    val errorMapper = DomikErrorMapper()

    fun setLoading(isLoading: Boolean) = updateLoading(isLoading)

    fun onError(error: UiError) = showError(error)

    /** Shows the error [e] stands for. */
    fun onError(e: Throwable) = showError(errorMapper.map(e))

    /** What the page's flow has come to, where it keeps it. */
    open fun getDomikResultHolder(): DomikResultProvider? = null
}

/** The error code a failure stands for: the backend's own code, or the network's failure. */
class DomikErrorMapper {
    fun map(e: Throwable): UiError = UiError(
        when (e) {
            is NetworkException -> e.message ?: UNKNOWN
            is IOException -> NETWORK
            else -> UNKNOWN
        },
        e,
    )

    companion object {
        const val NETWORK = "network error"
        const val UNKNOWN = "unknown error"
    }
}
