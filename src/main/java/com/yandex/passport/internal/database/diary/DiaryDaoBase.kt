package com.yandex.passport.internal.database.diary

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.RoomDatabase

/** Writes the diary's rows (Room DAO; DiaryMethodParameterDao implements it). */
@Dao
abstract class DiaryDaoBase(@Suppress("UNUSED_PARAMETER") database: RoomDatabase) {
    @Insert
    abstract fun insertMethod(method: DiaryMethod): Long

    @Insert
    abstract fun insertParameter(parameter: DiaryParameter): Long
}
