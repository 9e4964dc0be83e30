/*
 * Builds the Room database behind DiaryDatabase, with the diary_method, diary_parameter and
 * diary_upload tables. On first creation it makes the three tables plus Room's room_master_table.
 * On every open it checks each table against the columns its entity expects, using the validate
 * helper, which expands flat name/type pairs into Room's TableInfo. Each DAO is made lazily, once
 * per database instance, behind double-checked locking on a volatile field. TABLES is shared by
 * dropAllTables, the invalidation tracker and clearAllTables, while createAllTables and
 * onValidateSchema spell out each table themselves.
 */
package com.yandex.passport.internal.database.diary;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Hand-written in the shape room-compiler 2.6.1 generates (found by Room.databaseBuilder via the _Impl suffix). */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DiaryDatabase_Impl extends DiaryDatabase {
    // The order here is the order rows are deleted and tables dropped. A new table must be added
    // here as well as in createAllTables and onValidateSchema, or it will be neither tracked nor
    // cleared.
    private static final String[] TABLES = {"diary_method", "diary_parameter", "diary_upload"};
    // Volatile, so a thread taking the unlocked fast path in diaryDao sees a fully built DAO that
    // another thread published under the lock.
    private volatile DiaryDaoBase _diaryDao;
    private volatile DiaryUploadDaoBase _diaryUploadDao;

    @Override @NonNull
    protected SupportSQLiteOpenHelper createOpenHelper(@NonNull DatabaseConfiguration config) {
        // Delegate(1) is schema version 1, as in the @Database annotation. When the database is
        // opened, Room compares the two hash strings passed after the delegate with the one stored
        // in room_master_table.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override public void createAllTables(@NonNull SupportSQLiteDatabase db) {
                // Columns follow DiaryMethod. The Boolean isUiMethod is stored as INTEGER, and
                // uploadId has no NOT NULL because a null there marks a row not yet uploaded.
                db.execSQL("CREATE TABLE IF NOT EXISTS `diary_method` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `isUiMethod` INTEGER NOT NULL, `issuedAt` INTEGER NOT NULL, `uploadId` INTEGER)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `diary_parameter` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `methodName` TEXT NOT NULL, `value` TEXT NOT NULL, `issuedAt` INTEGER NOT NULL, `uploadId` INTEGER)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `diary_upload` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uploadedAt` INTEGER NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Stores the same identity hash string that is passed to RoomOpenHelper below.
                // Changing one without the other makes the stored schema fail Room's identity
                // check on open.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'diary-hash-1')");
            }
            @Override public void dropAllTables(@NonNull SupportSQLiteDatabase db) {
                // Names come only from the constant TABLES, backquoted like the CREATE statements.
                for (String table : TABLES) db.execSQL("DROP TABLE IF EXISTS `" + table + "`");
            }
            @Override public void onCreate(@NonNull SupportSQLiteDatabase db) {}
            // Room's queries and its invalidation tracker need the opened database, so both are
            // set here on every open, not only on creation.
            @Override public void onOpen(@NonNull SupportSQLiteDatabase db) {
                mDatabase = db;
                internalInitInvalidationTracker(db);
            }
            @Override public void onPreMigrate(@NonNull SupportSQLiteDatabase db) {}
            @Override public void onPostMigrate(@NonNull SupportSQLiteDatabase db) {}
            // Stops at the first table that differs. Its message names the table, the entity and
            // both layouts, so later tables are not checked once one fails.
            @Override @NonNull public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull SupportSQLiteDatabase db) {
                RoomOpenHelper.ValidationResult result = validate(db, "diary_method", "DiaryMethod",
                        "name", "TEXT", "isUiMethod", "INTEGER", "issuedAt", "INTEGER", "uploadId", "INTEGER?");
                if (result.isValid) result = validate(db, "diary_parameter", "DiaryParameter",
                        "name", "TEXT", "methodName", "TEXT", "value", "TEXT", "issuedAt", "INTEGER", "uploadId", "INTEGER?");
                if (result.isValid) result = validate(db, "diary_upload", "DiaryUpload", "uploadedAt", "INTEGER");
                return result;
            }
        }, "diary-hash-1", "diary-legacy-hash-1");
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name).callback(_openCallback).build();
        return config.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    /** Compares a table with its entity: the primary key `id`, then name/type pairs ("?" ends a nullable type). */
    private static RoomOpenHelper.ValidationResult validate(SupportSQLiteDatabase db, String table, String entity, String... columns) {
        // The id column is expected as the not-null INTEGER primary key at position 1. Every other
        // column gets primary-key position 0.
        final HashMap<String, TableInfo.Column> cols = new HashMap<>();
        cols.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // Reads columns two at a time, so an odd count throws ArrayIndexOutOfBoundsException. For
        // example, "uploadId","INTEGER?" yields type INTEGER with notNull false, and "name","TEXT"
        // yields TEXT with notNull true.
        for (int i = 0; i < columns.length; i += 2) {
            final boolean nullable = columns[i + 1].endsWith("?");
            final String type = nullable ? columns[i + 1].substring(0, columns[i + 1].length() - 1) : columns[i + 1];
            cols.put(columns[i], new TableInfo.Column(columns[i], type, !nullable, 0, null, TableInfo.CREATED_FROM_ENTITY));
        }
        // No foreign keys and no indices are expected, so the comparison holds only for tables
        // declared without them.
        final TableInfo expected = new TableInfo(table, cols, new HashSet<>(0), new HashSet<>(0));
        final TableInfo existing = TableInfo.read(db, table);
        if (!expected.equals(existing)) {
            return new RoomOpenHelper.ValidationResult(false, table + "(" + entity + ").\n Expected:\n" + expected + "\n Found:\n" + existing);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
    }

    @Override @NonNull
    protected InvalidationTracker createInvalidationTracker() {
        // No shadow tables and no views, so only the TABLES names are observed.
        return new InvalidationTracker(this, new HashMap<>(0), new HashMap<>(0), TABLES);
    }

    // assertNotMainThread throws when called on the main thread. All rows are deleted in one
    // transaction, so a failing DELETE leaves every table as it was.
    @Override public void clearAllTables() {
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            for (String table : TABLES) _db.execSQL("DELETE FROM `" + table + "`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Runs even when a delete threw. The cursor is closed at once because only the
            // checkpoint's side effect is wanted.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite refuses VACUUM inside a transaction, so it is skipped while an outer
            // transaction is still open.
            if (!_db.inTransaction()) _db.execSQL("VACUUM");
        }
    }

    @Override @NonNull
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<>();
        // Room checks these lists against the type converters given to its builder; each DAO
        // implementation names its own.
        _typeConvertersMap.put(DiaryDaoBase.class, DiaryMethodParameterDao.getRequiredConverters());
        _typeConvertersMap.put(DiaryUploadDaoBase.class, DiaryUploadDao.getRequiredConverters());
        return _typeConvertersMap;
    }

    @Override @NonNull
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        // Version 1 is the only schema, so there are no auto-migration specs and no
        // auto-migrations.
        return new HashSet<>();
    }

    @Override @NonNull
    public List<Migration> getAutoMigrations(@NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        return new ArrayList<>();
    }

    // The first check avoids locking once the DAO exists. The second, under the lock, keeps two
    // threads that both saw null from making two DAOs.
    @Override public DiaryDaoBase diaryDao() {
        if (_diaryDao != null) return _diaryDao;
        synchronized (this) {
            if (_diaryDao == null) _diaryDao = new DiaryMethodParameterDao(this);
            return _diaryDao;
        }
    }

    @Override public DiaryUploadDaoBase diaryUploadDao() {
        if (_diaryUploadDao != null) return _diaryUploadDao;
        synchronized (this) {
            if (_diaryUploadDao == null) _diaryUploadDao = new DiaryUploadDao(this);
            return _diaryUploadDao;
        }
    }
}
