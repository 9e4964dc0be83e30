package com.yandex.passport.internal.report.diary

import android.os.Bundle
import com.yandex.passport.common.Clock
import com.yandex.passport.internal.database.diary.DiaryParameter
import com.yandex.passport.internal.methods.PassportMethods
import com.yandex.passport.internal.ui.router.RouteAction
import java.lang.reflect.Modifier

/** Records the arguments of a recorded method or intent as its diary parameters. */
internal class ArgumentsRecorder(
    private val clock: Clock,
    private val entityRecorder: DiaryEntityRecorder,
) {
    /** The intent's route (as "route") and each of its extras, under the method [name]. */
    suspend fun recordIntent(name: String, roadSign: RouteAction, bundle: Bundle) {
        record(name, "route", roadSign.name)
        @Suppress("DEPRECATION")
        bundle.keySet().forEach { record(name, it, bundle.get(it)) }
    }

    /** The method's arguments: the properties its class declares. */
    suspend fun <T> record(method: PassportMethods<T>) {
        method.javaClass.declaredFields.filterNot { Modifier.isStatic(it.modifiers) || it.isSynthetic }.forEach {
            it.isAccessible = true
            record(method.name, it.name, it.get(method))
        }
    }

    private suspend fun record(methodName: String, name: String, value: Any?) {
        entityRecorder.recordParameterEntity(DiaryParameter(name = name, methodName = methodName, value = value.toString(), issuedAt = clock.currentTimeMillis()))
    }
}
