/*
 * Builds diary event names from dotted parts: Call("x") names diary.method.x, and
 * Name("p").Value("v") names diary.param.p.v.
 */
package com.yandex.passport.internal.report

/** The name of a reported event. */
open class ReportKey(val event: String)

object ReportKeys {
    object Method {
        class Call(method: String) : ReportKey("diary.method.$method")
    }

    object Param {
        class Name(private val param: String) {
            /**
             * Inner, so a value key can only be made from a Name instance, which supplies the
             * parameter part.
             */
            inner class Value(value: String) : ReportKey("diary.param.$param.$value")
        }
    }

    object Index : ReportKey("diary.index")
}
