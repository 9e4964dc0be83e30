package com.yandex.passport.internal.network.backend

/** The backend's requests. */
interface Backend

class BackendImpl : Backend
