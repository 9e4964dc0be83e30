package com.yandex.passport.internal.credentials

import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.MasterCredentials
import com.yandex.passport.internal.properties.LoginProperties

/** The client credentials the SDK's settings hold. */
class CredentialsProvider(val properties: LoginProperties) {
    /** The ones given for the environment (kept as given), else the configuration's own id and secret. */
    val masterCredentials: MasterCredentials
        get() = properties.credentials[Environment.PRODUCTION]?.let { MasterCredentials(it.encryptedId, it.encryptedSecret) }
            ?: MasterCredentials(properties.clientId, properties.clientSecret)
}
