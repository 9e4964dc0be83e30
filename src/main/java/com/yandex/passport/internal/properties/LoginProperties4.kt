package com.yandex.passport.internal.properties

import com.yandex.passport.api.ClientConfiguration

/** The SDK's settings in this process (the configuration given to i_2.f), as the DI graph names them. */
class LoginProperties4(configuration: ClientConfiguration) : ClientConfiguration by configuration
