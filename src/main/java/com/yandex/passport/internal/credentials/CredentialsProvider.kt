package com.yandex.passport.internal.credentials

import com.yandex.passport.internal.properties.LoginProperties4

/** The client credentials the SDK's settings hold. */
class CredentialsProvider(val properties: LoginProperties4)
