package com.yandex.passport.internal.report.diary

import com.yandex.passport.common.coroutine.CoroutineDispatchers
import com.yandex.passport.internal.database.diary.DiaryUpload
import com.yandex.passport.internal.database.diary.DiaryUploadDaoBase
import kotlinx.coroutines.withContext

/**
 * Suspending facade over DiaryUploadDaoBase. Every call switches to dispatchers.io and resumes
 * the caller with the result, so callers on the main or any other dispatcher never run DAO work on
 * their own thread. Exceptions from wrapped reach the caller unchanged.
 */
class DiaryUploadDaoWrapper(
    val wrapped: DiaryUploadDaoBase,
    private val dispatchers: CoroutineDispatchers,
) {

    suspend fun insertAndGet(upload: DiaryUpload): DiaryUpload {
        return withContext(dispatchers.io) { wrapped.insertAndGet(upload) }
    }

    suspend fun getFirstIssueTimestamp(): Long {
        return withContext(dispatchers.io) { wrapped.getFirstIssueTimestamp() }
    }

    suspend fun getLastUploadTimestamp(): Long {
        return withContext(dispatchers.io) { wrapped.getLastUploadTimestamp() }
    }

    suspend fun getMethodStats(
        fromId: Long,
        toId: Long,
        lastUpload: DiaryUpload,
    ): List<DiaryMethodCount> {
        return withContext(dispatchers.io) {
            wrapped.getMethodStats(fromId, toId, lastUpload)
        }
    }

    suspend fun getParameterStats(
        fromId: Long,
        toId: Long,
        lastUpload: DiaryUpload,
    ): List<DiaryParameterCount> {
        return withContext(dispatchers.io) {
            wrapped.getParameterStats(fromId, toId, lastUpload)
        }
    }

    suspend fun deleteUploaded(toId: Long) {
        withContext(dispatchers.io) { wrapped.deleteUploaded(toId) }
    }
}
