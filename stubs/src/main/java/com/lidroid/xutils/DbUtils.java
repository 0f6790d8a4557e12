// Stands in for xUtils 2's DbUtils: a small SQLite ORM over android.database.sqlite, one database file per instance.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteQuery;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.Log;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.sqlite.SqlInfoBuilder;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.Column;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.db.table.Table;
import com.lidroid.xutils.db.table.TableUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.IOUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DbUtils {
    private static final String TAG = "DbUtils";

    /** Called when the file's stored version differs from the one asked for (not for a new file). */
    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }

    private final SQLiteDatabase database;
    private final String dbName;
    private boolean debug = false;
    private boolean allowTransaction = false;

    private DbUtils(SQLiteDatabase database, String dbName) {
        this.database = database;
        this.dbName = dbName;
    }

    public static DbUtils create(Context context, String dbDir, String dbName) {
        return create(context, dbDir, dbName, 1, null);
    }

    /**
     * Opens (creating if needed) dbDir/dbName, or the app's database folder when dbDir is empty.
     * An existing file whose version differs gets onUpgrade before the new version is stored.
     */
    public static DbUtils create(Context context, String dbDir, String dbName, int dbVersion, DbUpgradeListener dbUpgradeListener) {
        File file = TextUtils.isEmpty(dbDir) ? context.getDatabasePath(dbName) : new File(dbDir, dbName);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        DbUtils db = new DbUtils(SQLiteDatabase.openOrCreateDatabase(file, null), dbName);
        int oldVersion = db.database.getVersion();
        if (oldVersion != dbVersion) {
            if (oldVersion != 0 && dbUpgradeListener != null) {
                dbUpgradeListener.onUpgrade(db, oldVersion, dbVersion);
            }
            db.database.setVersion(dbVersion);
        }
        return db;
    }

    public DbUtils configDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    /** When on, calls that write many rows do so in one transaction. */
    public DbUtils configAllowTransaction(boolean allowTransaction) {
        this.allowTransaction = allowTransaction;
        return this;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    // ---------------------------------------------------------------- save / update

    public void save(Object entity) throws DbException {
        createTableIfNotExist(entity.getClass());
        insert(entity);
    }

    public void saveAll(List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        begin();
        try {
            createTableIfNotExist(entities.get(0).getClass());
            for (Object entity : entities) {
                insert(entity);
            }
            success();
        } finally {
            end();
        }
    }

    /**
     * Updates the row with the entity's key, or inserts it when there is none (an auto-increment
     * key that is still 0 or null is assigned by SQLite and written back). A list is saved item by item.
     */
    public void saveOrUpdate(Object entity) throws DbException {
        if (entity instanceof List) {
            saveOrUpdateAll((List<?>) entity);
            return;
        }
        createTableIfNotExist(entity.getClass());
        saveOrUpdateRow(entity);
    }

    public void saveOrUpdateAll(List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        begin();
        try {
            createTableIfNotExist(entities.get(0).getClass());
            for (Object entity : entities) {
                saveOrUpdateRow(entity);
            }
            success();
        } finally {
            end();
        }
    }

    /** Writes the named columns (all when none are named) of the row with the entity's key. */
    public void update(Object entity, String... updateColumnNames) throws DbException {
        if (!tableIsExist(entity.getClass())) {
            return;
        }
        executeUpdateDelete(SqlInfoBuilder.buildUpdateSqlInfo(this, entity, updateColumnNames));
    }

    private void saveOrUpdateRow(Object entity) throws DbException {
        Table table = Table.get(this, entity.getClass());
        if (table.id == null || table.id.isEmpty(entity)
                || executeUpdateDelete(SqlInfoBuilder.buildUpdateSqlInfo(this, entity)) == 0) {
            insert(entity);
        }
    }

    private void insert(Object entity) throws DbException {
        Table table = Table.get(this, entity.getClass());
        boolean assignId = table.id != null && table.id.isAutoIncrement() && table.id.isEmpty(entity);
        SqlInfo sqlInfo = SqlInfoBuilder.buildInsertSqlInfo(this, entity);
        SQLiteStatement statement = null;
        try {
            debugSql(sqlInfo.getSql());
            statement = database.compileStatement(sqlInfo.getSql());
            bindArgs(statement, sqlInfo.getBindArgs());
            long rowId = statement.executeInsert();
            if (rowId == -1) {
                throw new DbException("insert into " + table.tableName + " failed");
            }
            if (assignId) {
                table.id.setAutoIncrementId(entity, rowId);
            }
        } catch (DbException e) {
            throw e;
        } catch (Throwable e) {
            throw new DbException(e);
        } finally {
            IOUtils.closeQuietly(statement);
        }
    }

    // ---------------------------------------------------------------- delete

    public void delete(Object entity) throws DbException {
        if (!tableIsExist(entity.getClass())) {
            return;
        }
        Table table = Table.get(this, entity.getClass());
        if (table.id == null) {
            throw new DbException(table.tableName + " has no key field");
        }
        execNonQuery(SqlInfoBuilder.buildDeleteSqlInfo(this, entity.getClass(), table.id.getColumnValue(entity)));
    }

    public void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
        if (!tableIsExist(entityType)) {
            return;
        }
        execNonQuery(SqlInfoBuilder.buildDeleteSqlInfo(this, entityType, whereBuilder));
    }

    public void deleteById(Class<?> entityType, Object idValue) throws DbException {
        if (!tableIsExist(entityType)) {
            return;
        }
        execNonQuery(SqlInfoBuilder.buildDeleteSqlInfo(this, entityType, idValue));
    }

    public void deleteAll(Class<?> entityType) throws DbException {
        delete(entityType, null);
    }

    public void deleteAll(List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty() || !tableIsExist(entities.get(0).getClass())) {
            return;
        }
        begin();
        try {
            for (Object entity : entities) {
                delete(entity);
            }
            success();
        } finally {
            end();
        }
    }

    // ---------------------------------------------------------------- find

    /** The entity with this key, or null (also when its table does not exist yet). */
    public <T> T findById(Class<T> entityType, Object idValue) throws DbException {
        if (!tableIsExist(entityType)) {
            return null;
        }
        Table table = Table.get(this, entityType);
        if (table.id == null) {
            throw new DbException(table.tableName + " has no key field");
        }
        return findFirst(Selector.from(entityType).where(table.id.getColumnName(), "=", idValue));
    }

    /** The first matching entity, or null. */
    @SuppressWarnings("unchecked")
    public <T> T findFirst(Selector selector) throws DbException {
        List<T> list = findAll(selector.limit(1));
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return findAll(Selector.from(entityType));
    }

    /** The matching entities; an empty list when none match, null when the table does not exist yet. */
    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) throws DbException {
        Class<T> entityType = (Class<T>) selector.getEntityType();
        if (!tableIsExist(entityType)) {
            return null;
        }
        Table table = Table.get(this, entityType);
        List<T> result = new ArrayList<T>();
        Cursor cursor = execQuery(selector.toSqlInfo());
        try {
            String[] names = cursor.getColumnNames();
            Column[] columns = new Column[names.length];
            for (int i = 0; i < names.length; i++) {
                columns[i] = table.findColumn(names[i]);
            }
            java.lang.reflect.Constructor<T> constructor = entityType.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                T entity = constructor.newInstance();
                for (int i = 0; i < columns.length; i++) {
                    if (columns[i] != null) {
                        columns[i].setValue2Entity(entity, cursor, i);
                    }
                }
                result.add(entity);
            }
        } catch (Throwable e) {
            throw new DbException(e);
        } finally {
            IOUtils.closeQuietly(cursor);
        }
        return result;
    }

    /** The first row of a free-form query, or null when it returns none. */
    public DbModel findDbModelFirst(SqlInfo sqlInfo) throws DbException {
        List<DbModel> list = findDbModelAll(sqlInfo);
        return list.isEmpty() ? null : list.get(0);
    }

    /** Every row of a free-form query, values read as text (BLOB columns are left out). */
    public List<DbModel> findDbModelAll(SqlInfo sqlInfo) throws DbException {
        List<DbModel> result = new ArrayList<DbModel>();
        Cursor cursor = execQuery(sqlInfo);
        try {
            while (cursor.moveToNext()) {
                DbModel model = new DbModel();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    if (cursor.getType(i) != Cursor.FIELD_TYPE_BLOB) {
                        model.add(cursor.getColumnName(i), cursor.getString(i));
                    }
                }
                result.add(model);
            }
        } catch (Throwable e) {
            throw new DbException(e);
        } finally {
            IOUtils.closeQuietly(cursor);
        }
        return result;
    }

    /** Number of rows in the entity's table; 0 when it does not exist yet. */
    public long count(Class<?> entityType) throws DbException {
        return count(Selector.from(entityType));
    }

    /** Number of rows the selector matches (its order, limit and offset are ignored); 0 when the table does not exist yet. */
    public long count(Selector selector) throws DbException {
        if (!tableIsExist(selector.getEntityType())) {
            return 0;
        }
        SqlInfo where = selector.toWhereSqlInfo();
        SqlInfo sqlInfo = new SqlInfo("SELECT COUNT(*) AS c FROM "
                + SqlInfoBuilder.quoteName(TableUtils.getTableName(selector.getEntityType())) + where.getSql());
        sqlInfo.addBindArgs(where.getBindArgs());
        DbModel model = findDbModelFirst(sqlInfo);
        return model == null ? 0 : model.getInt("c");
    }

    // ---------------------------------------------------------------- tables

    public boolean tableIsExist(Class<?> entityType) throws DbException {
        Cursor cursor = execQuery(new SqlInfo("SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name=?",
                TableUtils.getTableName(entityType)));
        try {
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } catch (Throwable e) {
            throw new DbException(e);
        } finally {
            IOUtils.closeQuietly(cursor);
        }
    }

    /** Creates the entity's table, then runs its @Table(execAfterTableCreated) SQL, if it is missing. */
    public void createTableIfNotExist(Class<?> entityType) throws DbException {
        if (tableIsExist(entityType)) {
            return;
        }
        execNonQuery(SqlInfoBuilder.buildCreateTableSqlInfo(this, entityType));
        String execAfterTableCreated = TableUtils.getExecAfterTableCreated(entityType);
        if (!TextUtils.isEmpty(execAfterTableCreated)) {
            execNonQuery(execAfterTableCreated);
        }
    }

    public void dropTable(Class<?> entityType) throws DbException {
        execNonQuery("DROP TABLE IF EXISTS " + SqlInfoBuilder.quoteName(TableUtils.getTableName(entityType)));
    }

    // ---------------------------------------------------------------- raw SQL

    public void execNonQuery(SqlInfo sqlInfo) throws DbException {
        debugSql(sqlInfo.getSql());
        try {
            Object[] args = sqlInfo.getBindArgs();
            if (args == null) {
                database.execSQL(sqlInfo.getSql());
            } else {
                database.execSQL(sqlInfo.getSql(), args);
            }
        } catch (Throwable e) {
            throw new DbException(e);
        }
    }

    public void execNonQuery(String sql) throws DbException {
        execNonQuery(new SqlInfo(sql));
    }

    /** Runs a query with its arguments bound by type; the caller closes the cursor. */
    public Cursor execQuery(SqlInfo sqlInfo) throws DbException {
        debugSql(sqlInfo.getSql());
        final Object[] args = sqlInfo.getBindArgs();
        try {
            return database.rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
                @Override
                public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
                    bindArgs(query, args);
                    return new SQLiteCursor(driver, editTable, query);
                }
            }, sqlInfo.getSql(), null, null);
        } catch (Throwable e) {
            throw new DbException(e);
        }
    }

    public Cursor execQuery(String sql) throws DbException {
        return execQuery(new SqlInfo(sql));
    }

    /** Closes this instance's database; the name only says which file the caller means. */
    public void close(String dbName) {
        if (database.isOpen()) {
            database.close();
        }
    }

    // ---------------------------------------------------------------- helpers

    private int executeUpdateDelete(SqlInfo sqlInfo) throws DbException {
        debugSql(sqlInfo.getSql());
        SQLiteStatement statement = null;
        try {
            statement = database.compileStatement(sqlInfo.getSql());
            bindArgs(statement, sqlInfo.getBindArgs());
            return statement.executeUpdateDelete();
        } catch (Throwable e) {
            throw new DbException(e);
        } finally {
            IOUtils.closeQuietly(statement);
        }
    }

    private static void bindArgs(SQLiteProgram program, Object[] args) {
        if (args == null) {
            return;
        }
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            int index = i + 1;
            if (arg == null) {
                program.bindNull(index);
            } else if (arg instanceof byte[]) {
                program.bindBlob(index, (byte[]) arg);
            } else if (arg instanceof Float || arg instanceof Double) {
                program.bindDouble(index, ((Number) arg).doubleValue());
            } else if (arg instanceof Number) {
                program.bindLong(index, ((Number) arg).longValue());
            } else {
                program.bindString(index, arg.toString());
            }
        }
    }

    private void begin() {
        if (allowTransaction) {
            database.beginTransaction();
        }
    }

    private void success() {
        if (allowTransaction) {
            database.setTransactionSuccessful();
        }
    }

    private void end() {
        if (allowTransaction) {
            database.endTransaction();
        }
    }

    private void debugSql(String sql) {
        if (debug) {
            Log.d(TAG, dbName + ": " + sql);
        }
    }
}
