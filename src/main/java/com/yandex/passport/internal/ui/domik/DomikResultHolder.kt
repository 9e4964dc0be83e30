package com.yandex.passport.internal.ui.domik

/** What a page's flow has come to: the account signed in to, once there. */
interface DomikErrors {
    val domikResult: DomikResult?
}

/** [DomikErrors] as the magic link's wait keeps it: once it holds a result, there is nothing more to wait for. */
class DomikResultHolder : DomikErrors {
    override var domikResult: DomikResult? = null
}
