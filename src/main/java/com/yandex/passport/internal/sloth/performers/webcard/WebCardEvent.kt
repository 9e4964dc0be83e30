package com.yandex.passport.internal.sloth.performers.webcard

/** An event of a web card's page: its [name] and [data]. */
data class WebCardEvent(val name: String, val data: String?)
