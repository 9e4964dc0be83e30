package com.yandex.passport.common.properties

/** Settings of any SDK screen: whether it closes once its page is done. */
data class CommonProperties(val forceCloseOnDone: Boolean = false) : java.io.Serializable
