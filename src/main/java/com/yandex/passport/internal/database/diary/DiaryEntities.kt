package com.yandex.passport.internal.database.diary

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A recorded SDK method call or screen intent; a null [uploadId] marks it pending. */
@Entity(tableName = "diary_method")
data class DiaryMethod(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,
    val isUiMethod: Boolean,
    val issuedAt: Long,
    val uploadId: Long? = null,
)

/** One argument of a recorded method, by its name and value. */
@Entity(tableName = "diary_parameter")
data class DiaryParameter(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,
    val methodName: String,
    val value: String,
    val issuedAt: Long,
    val uploadId: Long? = null,
)

/** An upload of the diary's counts. */
@Entity(tableName = "diary_upload")
data class DiaryUpload(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val uploadedAt: Long,
)
