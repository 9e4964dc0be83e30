package com.yandex.passport.common

/** Something holding resources until [close]. */
fun interface Disposable {
    fun close()
}
