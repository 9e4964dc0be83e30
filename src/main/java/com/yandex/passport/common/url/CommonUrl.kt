package com.yandex.passport.common.url

data class CommonUrl(val urlString: String)
