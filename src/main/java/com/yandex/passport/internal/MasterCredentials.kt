package com.yandex.passport.internal

import com.yandex.passport.internal.credentials.ClientCredentials

/** The SDK's own client credentials: the ones master tokens are issued to. */
class MasterCredentials(clientId: String, clientSecret: String) : ClientCredentials(clientId, clientSecret)
