package sdk

import android.content.Context
import com.yandex.passport.api.PassportApi
import com.yandex.passport.internal.di.getPassportProcessGlobalComponent

/** The SDK's API of this process: the one the component that Passport.initialize made holds. */
object PassportApiHolder {
    @Suppress("UNUSED_PARAMETER")
    fun get(context: Context): PassportApi = getPassportProcessGlobalComponent().passportApi
}
