package com.yandex.passport.internal.network.client

// Stands for BackendClient.kt (first commit, not in the build yet) so the DI factories compile:
// delete this file when BackendClient.kt comes in.
internal class BackendClient
