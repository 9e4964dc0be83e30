package com.yandex.passport.internal.sloth

import com.yandex.passport.api.AuthResult
import com.yandex.passport.internal.Environment
import com.yandex.passport.sloth.SlothLoginResult
import com.yandex.passport.sloth.SlothWishResult
import com.yandex.passport.sloth.dependencies.PerformConfiguration

/** The SDK's environments as sloth sessions take them (the same ones). */
internal object SlothUtils {
    fun toEnvironment(environment: Environment): Environment = environment

    fun toCommonEnvironment(environment: Environment): Environment = environment
}

internal fun SlothLoginResult.convert(): AuthResult = AuthResult.Success(uid)

/** A wish of the screen (back, cancel) leaves the session. */
internal fun SlothWishResult.convert(): AuthResult = AuthResult.Cancelled

/** The host commands a kind of session performs. */
internal class SlothPerformConfiguration(private vararg val commands: String) {
    fun create() = PerformConfiguration(commands.toSet())

    fun configuration() = create()
}
