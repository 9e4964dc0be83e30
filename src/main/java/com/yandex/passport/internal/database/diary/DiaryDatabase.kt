package com.yandex.passport.internal.database.diary

import androidx.room.Database
import androidx.room.RoomDatabase

/** The diary's database: its methods, their parameters and the uploads (DiaryDatabase_Impl makes it). */
@Database(entities = [DiaryMethod::class, DiaryParameter::class, DiaryUpload::class], version = 1, exportSchema = false)
abstract class DiaryDatabase : RoomDatabase() {
    abstract fun diaryDao(): DiaryDaoBase

    abstract fun diaryUploadDao(): DiaryUploadDaoBase
}
