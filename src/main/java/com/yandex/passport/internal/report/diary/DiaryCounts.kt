package com.yandex.passport.internal.report.diary

/** How many pending calls of method [name] a range holds. */
data class DiaryMethodCount(val name: String?, val count: Int)

/** How many times a range holds parameter [name] of [methodName] (with [value]). */
data class DiaryParameterCount(val name: String?, val methodName: String?, val value: String?, val count: Int)
