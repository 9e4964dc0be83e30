/*
 * Tracks uploads and moves diary method and parameter rows through them. Count queries group rows
 * with no uploadId whose issuedAt lies in an inclusive [from, to] window. The assign updates use
 * the same filter, so the same bounds stamp exactly the counted rows, provided nothing is inserted
 * in that window in between. The delete statements remove only rows that already carry an
 * uploadId, so rows never tied to an upload survive at any age. Writes run in their own
 * transactions off the main thread, and every pooled statement or query is released in a finally
 * block.
 */
package com.yandex.passport.internal.database.diary;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.yandex.passport.internal.report.diary.DiaryMethodCount;
import com.yandex.passport.internal.report.diary.DiaryParameterCount;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DiaryUploadDao extends DiaryUploadDaoBase {
    private final RoomDatabase db;
    private final EntityInsertionAdapter<DiaryUpload> uploadInsertionAdapter;
    /**
     * Each SharedSQLiteStatement hands out one reusable compiled statement; every acquire must be
     * paired with release or later callers compile a fresh copy.
     */
    private final SharedSQLiteStatement assignMethodsStatement;
    private final SharedSQLiteStatement assignParametersStatement;
    private final SharedSQLiteStatement deleteMethodsStatement;
    private final SharedSQLiteStatement deleteParametersStatement;

    public DiaryUploadDao(RoomDatabase database) {
        super(database);
        db = database;
        uploadInsertionAdapter = new EntityInsertionAdapter<DiaryUpload>(database) {
            @Override
            public String createQuery() {
                // An id of 0 is stored as null so that SQLite assigns a new one.
                return "INSERT OR ABORT INTO `diary_upload` (`id`,`uploadedAt`) VALUES (nullif(?, 0),?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, DiaryUpload upload) {
                statement.bindLong(1, upload.getId());
                statement.bindLong(2, upload.getUploadedAt());
            }
        };
        assignMethodsStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // The uploadId is null condition keeps a second run over an overlapping window
                // from overwriting an earlier upload id.
                return "UPDATE diary_method set uploadId = ? WHERE uploadId is null AND issuedAt >= ? AND issuedAt <= ?";
            }
        };
        assignParametersStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "UPDATE diary_parameter set uploadId = ? WHERE uploadId is null AND issuedAt >= ? AND issuedAt <= ?";
            }
        };
        deleteMethodsStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // issuedAt <= ? is inclusive, so a row issued exactly at the cutoff is deleted
                // too.
                return "DELETE FROM diary_method WHERE uploadId is not null AND issuedAt <= ?";
            }
        };
        deleteParametersStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM diary_parameter WHERE uploadId is not null AND issuedAt <= ?";
            }
        };
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    protected void deleteMethodsBefore(long timestamp) {
        db.assertNotMainThread();
        // The statement is acquired before the transaction and released after endTransaction in
        // the finally block, so it goes back even when the delete throws.
        SupportSQLiteStatement statement = deleteMethodsStatement.acquire();
        statement.bindLong(1, timestamp);
        db.beginTransaction();
        try {
            statement.executeUpdateDelete();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            deleteMethodsStatement.release(statement);
        }
    }

    @Override
    protected void deleteParametersBefore(long timestamp) {
        db.assertNotMainThread();
        SupportSQLiteStatement statement = deleteParametersStatement.acquire();
        statement.bindLong(1, timestamp);
        db.beginTransaction();
        try {
            statement.executeUpdateDelete();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            deleteParametersStatement.release(statement);
        }
    }

    @Override
    protected DiaryUpload getUpload(long id) {
        // Pooled query with one bind slot; query.release in the finally block returns it to the
        // pool.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * from diary_upload WHERE id = ?", 1);
        query.bindLong(1, id);
        db.assertNotMainThread();
        DiaryUpload upload = null;
        Cursor cursor = DBUtil.query(db, query, false, null);
        try {
            // getColumnIndexOrThrow makes a schema mismatch fail here instead of reading a wrong
            // column.
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int uploadedAtIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uploadedAt");
            // Only the first row is read; when no row has this id the method returns null.
            if (cursor.moveToFirst()) {
                long uploadId = cursor.getLong(idIndex);
                long uploadedAt = cursor.getLong(uploadedAtIndex);
                upload = new DiaryUpload(uploadId, uploadedAt);
            }
        } finally {
            cursor.close();
            query.release();
        }
        return upload;
    }

    @Override
    public Long getOldestMethodTime() {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT min(issuedAt) FROM diary_method", 0);
        db.assertNotMainThread();
        Cursor cursor = DBUtil.query(db, query, false, null);
        try {
            // min() over an empty table still yields one row holding NULL, so the isNull check
            // returns null instead of 0; rows at 100 and 250 give 100. The query has no uploadId
            // filter, so stamped rows that have not been deleted are included.
            return cursor.moveToFirst() && !cursor.isNull(0) ? Long.valueOf(cursor.getLong(0)) : null;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public Long getLatestUploadTime() {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT max(uploadedAt) FROM diary_upload", 0);
        db.assertNotMainThread();
        Cursor cursor = DBUtil.query(db, query, false, null);
        try {
            // Same NULL handling: with no upload rows max() is NULL and the result is null.
            return cursor.moveToFirst() && !cursor.isNull(0) ? Long.valueOf(cursor.getLong(0)) : null;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    protected List<DiaryMethodCount> getMethodCounts(long from, long to) {
        // COUNT(name) skips NULL names, so rows with a null name still form a group but report
        // count 0; names a, a, b give (a, 2) and (b, 1).
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT name, COUNT(name) as count FROM diary_method WHERE uploadId is null AND issuedAt >= ? AND issuedAt <= ? GROUP BY name",
                2);
        query.bindLong(1, from);
        query.bindLong(2, to);
        db.assertNotMainThread();
        Cursor cursor = DBUtil.query(db, query, false, null);
        List<DiaryMethodCount> list;
        try {
            // The cursor's row count sizes the list so it never grows while rows are read.
            list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                String name = cursor.isNull(0) ? null : cursor.getString(0);
                int count = cursor.getInt(1);
                list.add(new DiaryMethodCount(name, count));
            }
        } finally {
            cursor.close();
            query.release();
        }
        return list;
    }

    @Override
    protected List<DiaryParameterCount> getParameterCounts(long from, long to) {
        // COUNT(*) counts every row, null columns included, and grouping by the full triple splits
        // one parameter by value: (p, m, x), (p, m, x), (p, m, y) give counts 2 and 1.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT name, methodName, value, COUNT(*) as count FROM diary_parameter WHERE uploadId is null AND issuedAt >= ? " +
                "AND issuedAt <= ? GROUP BY name, methodName, value", 2);
        query.bindLong(1, from);
        query.bindLong(2, to);
        db.assertNotMainThread();
        Cursor cursor = DBUtil.query(db, query, false, null);
        List<DiaryParameterCount> list;
        try {
            list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                String name = cursor.isNull(0) ? null : cursor.getString(0);
                String methodName = cursor.isNull(1) ? null : cursor.getString(1);
                String value = cursor.isNull(2) ? null : cursor.getString(2);
                int count = cursor.getInt(3);
                list.add(new DiaryParameterCount(name, methodName, value, count));
            }
        } finally {
            cursor.close();
            query.release();
        }
        return list;
    }

    @Override
    protected long insertUpload(DiaryUpload upload) {
        db.assertNotMainThread();
        db.beginTransaction();
        long id;
        try {
            // An upload with id 0 gets a generated key, and that key is what the assign methods
            // expect as uploadId.
            id = uploadInsertionAdapter.insertAndReturnId(upload);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return id;
    }

    @Override
    protected void assignUploadToMethods(long from, long to, long uploadId) {
        db.assertNotMainThread();
        SupportSQLiteStatement statement = assignMethodsStatement.acquire();
        // Bind order follows the placeholders: the new uploadId first, then the inclusive from and
        // to bounds.
        statement.bindLong(1, uploadId);
        statement.bindLong(2, from);
        statement.bindLong(3, to);
        db.beginTransaction();
        try {
            statement.executeUpdateDelete();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            assignMethodsStatement.release(statement);
        }
    }

    @Override
    protected void assignUploadToParameters(long from, long to, long uploadId) {
        db.assertNotMainThread();
        SupportSQLiteStatement statement = assignParametersStatement.acquire();
        statement.bindLong(1, uploadId);
        statement.bindLong(2, from);
        statement.bindLong(3, to);
        // Each assign method commits on its own, so a failure between the method and parameter
        // updates can leave methods stamped while parameters stay unassigned.
        db.beginTransaction();
        try {
            statement.executeUpdateDelete();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            assignParametersStatement.release(statement);
        }
    }
}
