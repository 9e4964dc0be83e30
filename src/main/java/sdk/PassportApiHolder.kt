package sdk

import android.content.Context
import com.yandex.passport.api.p_2
import com.yandex.passport.internal.di.getPassportProcessGlobalComponent

/** The SDK's API of this process: the one the component that i_2.f made holds. */
object PassportApiHolder {
    @Suppress("UNUSED_PARAMETER")
    fun get(context: Context): p_2 = getPassportProcessGlobalComponent().passportApi
}
