package com.yandex.passport.internal.database.diary

import androidx.room.Dao
import androidx.room.RoomDatabase
import com.yandex.passport.internal.report.diary.DiaryMethodCount
import com.yandex.passport.internal.report.diary.DiaryParameterCount

/** The diary's upload bookkeeping (Room DAO; DiaryUploadDao implements the queries). Ranges are issuedAt times. */
@Dao
abstract class DiaryUploadDaoBase(private val database: RoomDatabase) {
    protected abstract fun deleteMethodsBefore(timestamp: Long)
    protected abstract fun deleteParametersBefore(timestamp: Long)
    protected abstract fun getUpload(id: Long): DiaryUpload?
    abstract fun getOldestMethodTime(): Long?
    abstract fun getLatestUploadTime(): Long?
    protected abstract fun getMethodCounts(from: Long, to: Long): List<DiaryMethodCount>
    protected abstract fun getParameterCounts(from: Long, to: Long): List<DiaryParameterCount>
    protected abstract fun insertUpload(upload: DiaryUpload): Long
    protected abstract fun assignUploadToMethods(from: Long, to: Long, uploadId: Long)
    protected abstract fun assignUploadToParameters(from: Long, to: Long, uploadId: Long)

    /** Stores [upload] and gives it back as stored, with its id. */
    fun insertAndGet(upload: DiaryUpload): DiaryUpload =
        database.runInTransaction<DiaryUpload> { checkNotNull(getUpload(insertUpload(upload))) }

    /** When the oldest method still kept was issued; 0 when none is. */
    fun getFirstIssueTimestamp(): Long = getOldestMethodTime() ?: 0

    /** When the last upload was made; 0 before the first. */
    fun getLastUploadTimestamp(): Long = getLatestUploadTime() ?: 0

    /** Counts the pending methods issued from [from] to [to] by name, and assigns them to [lastUpload]. */
    fun getMethodStats(from: Long, to: Long, lastUpload: DiaryUpload): List<DiaryMethodCount> =
        database.runInTransaction<List<DiaryMethodCount>> {
            getMethodCounts(from, to).also { assignUploadToMethods(from, to, lastUpload.id) }
        }

    /** As [getMethodStats], for the parameters. */
    fun getParameterStats(from: Long, to: Long, lastUpload: DiaryUpload): List<DiaryParameterCount> =
        database.runInTransaction<List<DiaryParameterCount>> {
            getParameterCounts(from, to).also { assignUploadToParameters(from, to, lastUpload.id) }
        }

    /** Deletes the uploaded methods and parameters issued up to [to]. */
    fun deleteUploaded(to: Long) = database.runInTransaction(Runnable {
        deleteMethodsBefore(to)
        deleteParametersBefore(to)
    })
}
