package com.yandex.passport.internal.network.backend

import kotlinx.serialization.json.Json

/** The SDK's JSON settings: unknown keys are skipped. */
val jsonFormat = Json { ignoreUnknownKeys = true }
