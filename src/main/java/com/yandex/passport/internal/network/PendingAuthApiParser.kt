package com.yandex.passport.internal.network

// Stands for AuthApiParser.java (first commit, not in the build yet) so the DI factories compile:
// delete this file when AuthApiParser.java comes in.
class AuthApiParser
