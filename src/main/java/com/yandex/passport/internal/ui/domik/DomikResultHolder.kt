package com.yandex.passport.internal.ui.domik

/** What a page's flow has come to: the account signed in to, once there. */
interface DomikResultProvider {
    val domikResult: DomikResult?
}

/** [DomikResultProvider] as the magic link's wait keeps it: once it holds a result, there is nothing more to wait for. */
class DomikResultHolder : DomikResultProvider {
    override var domikResult: DomikResult? = null
}
