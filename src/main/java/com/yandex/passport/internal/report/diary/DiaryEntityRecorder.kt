/*
 * Writes diary method and parameter rows through the DAO on the IO dispatcher, so callers on the
 * main dispatcher suspend instead of blocking. Each insert logs the entity at debug level before
 * it runs and the returned id after it. Nothing is logged when the logger is disabled.
 */
package com.yandex.passport.internal.report.diary

import com.yandex.passport.common.coroutine.CoroutineDispatchers
import com.yandex.passport.internal.database.diary.DiaryDaoBase
import com.yandex.passport.internal.database.diary.DiaryMethod
import com.yandex.passport.internal.database.diary.DiaryParameter
import com.yandex.passport.logging.LogLevel
import com.yandex.passport.logging.Logger
import kotlinx.coroutines.withContext

internal class DiaryEntityRecorder(
    private val coroutineDispatchers: CoroutineDispatchers,
    private val recordDao: DiaryDaoBase,
) {

    suspend fun recordMethodEntity(method: DiaryMethod) {
        withContext(coroutineDispatchers.io) {
            // Checking isEnabled first means the message string is not built when logging is off.
            if (Logger.isEnabled()) {
                Logger.log(LogLevel.DEBUG, null, "recording method entity: $method")
            }
            // The id returned by the DAO appears only in the log line below.
            val id = recordDao.insertMethod(method)
            if (Logger.isEnabled()) {
                Logger.log(LogLevel.DEBUG, message = "method entity recorded with id=$id")
            }
            id
        }
    }

    suspend fun recordParameterEntity(parameter: DiaryParameter) {
        withContext(coroutineDispatchers.io) {
            if (Logger.isEnabled()) {
                Logger.log(LogLevel.DEBUG, null, "parameter entity recorded: $parameter")
            }
            val id = recordDao.insertParameter(parameter)
            if (Logger.isEnabled()) {
                Logger.log(LogLevel.DEBUG, message = "parameter entity recorded with id=$id")
            }
            id
        }
    }
}
