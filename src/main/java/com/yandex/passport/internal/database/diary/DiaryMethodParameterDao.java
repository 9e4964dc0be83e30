/*
 * Writes diary method and parameter rows through two Room insertion adapters that the constructor
 * builds once. Each insert method checks that it is not on the main thread, runs its single insert
 * in its own transaction and returns the id that insertAndReturnId reports. The adapters and the
 * db field share the database that is also handed to the base class.
 */
package com.yandex.passport.internal.database.diary;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

public final class DiaryMethodParameterDao extends DiaryDaoBase {
    private final RoomDatabase db;
    /**
     * Reusable compiled insert for diary_method, so each call only rebinds values instead of
     * preparing the SQL again.
     */
    private final EntityInsertionAdapter<DiaryMethod> methodInsertionAdapter;
    private final EntityInsertionAdapter<DiaryParameter> parameterInsertionAdapter;

    public DiaryMethodParameterDao(RoomDatabase database) {
        super(database);
        db = database;
        // INSERT OR ABORT makes a constraint conflict throw, which leaves the enclosing
        // transaction unmarked so endTransaction rolls it back.
        methodInsertionAdapter = new EntityInsertionAdapter<DiaryMethod>(database) {
            @Override
            public String createQuery() {
                // An id of 0 is stored as null so that SQLite assigns a new one.
                return "INSERT OR ABORT INTO `diary_method` (`id`,`name`,`isUiMethod`,`issuedAt`,`uploadId`) VALUES (nullif(?, 0),?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, DiaryMethod method) {
                // A nonzero id is inserted as given, so reusing an existing id conflicts and
                // aborts.
                statement.bindLong(1, method.getId());
                // Nullable text columns go through bindNull rather than passing null to
                // bindString.
                if (method.getName() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, method.getName());
                }
                // SQLite has no boolean type, so isUiMethod is stored as 1 or 0.
                statement.bindLong(3, method.isUiMethod() ? 1L : 0L);
                statement.bindLong(4, method.getIssuedAt());
                // A null uploadId marks a row not yet tied to an upload; the counting and
                // assigning queries in DiaryUploadDao select exactly these rows.
                if (method.getUploadId() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindLong(5, method.getUploadId());
                }
            }
        };
        // Same scheme with six placeholders; methodName ties a parameter to its method by a name
        // string, not by the method's row id.
        parameterInsertionAdapter = new EntityInsertionAdapter<DiaryParameter>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR ABORT INTO `diary_parameter` (`id`,`name`,`methodName`,`value`,`issuedAt`,`uploadId`) VALUES (nullif(?, 0),?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, DiaryParameter parameter) {
                statement.bindLong(1, parameter.getId());
                if (parameter.getName() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, parameter.getName());
                }
                if (parameter.getMethodName() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, parameter.getMethodName());
                }
                if (parameter.getValue() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, parameter.getValue());
                }
                statement.bindLong(5, parameter.getIssuedAt());
                if (parameter.getUploadId() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindLong(6, parameter.getUploadId());
                }
            }
        };
    }

    /**
     * No type converters are needed because every bound column is a long, a string or a boolean.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public long insertMethod(DiaryMethod method) {
        // Fails fast on the main thread unless the database was built to allow main-thread
        // queries.
        db.assertNotMainThread();
        db.beginTransaction();
        long id;
        try {
            // With the id cleared to null, the returned row id is the newly generated key.
            id = methodInsertionAdapter.insertAndReturnId(method);
            db.setTransactionSuccessful();
        } finally {
            // Commits only if setTransactionSuccessful ran; when the insert throws, the
            // transaction rolls back and the exception propagates, so no id is returned.
            db.endTransaction();
        }
        return id;
    }

    @Override
    public long insertParameter(DiaryParameter parameter) {
        db.assertNotMainThread();
        db.beginTransaction();
        long id;
        try {
            // Same transaction and id handling as insertMethod, applied to diary_parameter.
            id = parameterInsertionAdapter.insertAndReturnId(parameter);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return id;
    }
}
