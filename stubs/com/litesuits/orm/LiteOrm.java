/*
 * Replaces LiteOrm (com.litesuits.orm), which no registry serves: a small working ORM over
 * android.database.sqlite with the members the app calls.
 *
 * An entity class is a table (@Table, or its class name), each non-static, non-transient field of
 * a stored type a column of the same name (numbers and booleans INTEGER/REAL, String TEXT, byte[]
 * BLOB; @Unique ones UNIQUE). The key is the @PrimaryKey field, else a field "id" or "_id" that
 * the database numbers (AUTO_INCREMENT, written back into the entity on insert). A table is made
 * when its class is first used. Every value goes to SQLite as a bound parameter; where clauses
 * are the callers' own, with "?" for values.
 *
 * save inserts or replaces by the key; insert and update take a ConflictAlgorithm. Queries return
 * new entity objects (made through the no-argument constructor).
 */
package com.litesuits.orm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.litesuits.orm.db.DataBaseConfig;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.annotation.Unique;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.SQLiteHelper;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.litesuits.orm.db.enums.AssignType;
import com.litesuits.orm.db.model.ColumnsValue;
import com.litesuits.orm.db.model.ConflictAlgorithm;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LiteOrm {

    private final SQLiteHelper helper;
    private final Map<Class<?>, EntityTable> tables = new HashMap<>();
    private final Set<String> created = new HashSet<>();

    private LiteOrm(DataBaseConfig config) {
        this.helper = new SQLiteHelper(config.context, config.dbName, config.dbVersion, config.onUpdateListener);
    }

    public static LiteOrm newCascadeInstance(Context context, String dbName) {
        return newCascadeInstance(new DataBaseConfig(context, dbName));
    }

    /**
     * Every call opens a new helper on the config, and nothing cascades here: LiteOrm's cascade
     * instance also saves, reads and deletes the entities an object maps to, while this one stores
     * each object's own columns only.
     */
    public static synchronized LiteOrm newCascadeInstance(DataBaseConfig config) {
        return new LiteOrm(config);
    }

    // ---- writes ----

    /** Inserts the entity, or replaces the row with its key. Gives the row id, -1 on failure. */
    public long save(Object entity) {
        return insert(entity, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public <T> int save(Collection<T> collection) {
        return insertAll(collection, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public long insert(Object entity, ConflictAlgorithm conflictAlgorithm) {
        return insert(entity, conflict(conflictAlgorithm));
    }

    public <T> int insert(Collection<T> collection, ConflictAlgorithm conflictAlgorithm) {
        return insertAll(collection, conflict(conflictAlgorithm));
    }

    /** Updates the row with the entity's key to the entity's values. */
    public int update(Object entity, ConflictAlgorithm conflictAlgorithm) {
        return update(entity, conflict(conflictAlgorithm));
    }

    public <T> int update(Collection<T> collection) {
        if (collection == null || collection.isEmpty()) {
            return 0;
        }
        SQLiteDatabase db = database();
        db.beginTransaction();
        try {
            int count = 0;
            for (T entity : collection) {
                count += update(entity, SQLiteDatabase.CONFLICT_NONE);
            }
            db.setTransactionSuccessful();
            return count;
        } finally {
            db.endTransaction();
        }
    }

    /** Sets the given columns of every row that matches the where clause. */
    public int update(WhereBuilder where, ColumnsValue columnsValue, ConflictAlgorithm conflictAlgorithm) {
        EntityTable table = table(where.getTableClass());
        ContentValues values = new ContentValues();
        for (String column : columnsValue.columns) {
            put(values, column, columnsValue.getValue(column));
        }
        return database().updateWithOnConflict(table.quotedName, values, where.getWhere(),
                where.transToStringArray(), conflict(conflictAlgorithm));
    }

    public <T> int delete(Class<T> claxx, WhereBuilder where) {
        EntityTable table = table(claxx);
        return database().delete(table.quotedName, where.getWhere(), where.transToStringArray());
    }

    public int delete(WhereBuilder where) {
        return delete(where.getTableClass(), where);
    }

    public <T> int deleteAll(Class<T> claxx) {
        EntityTable table = table(claxx);
        return database().delete(table.quotedName, null, null);
    }

    // ---- reads ----

    public <T> ArrayList<T> query(Class<T> claxx) {
        return query(new QueryBuilder<>(claxx));
    }

    /**
     * Only the builder's where clause, its arguments and its limit reach the SQL; LiteOrm's query
     * also applies the builder's chosen columns, ordering, grouping and distinct.
     */
    public <T> ArrayList<T> query(QueryBuilder<T> queryBuilder) {
        EntityTable table = table(queryBuilder.getQueryClass());
        WhereBuilder where = queryBuilder.getwhereBuilder();
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(table.quotedName);
        if (where.getWhere() != null) {
            sql.append(" WHERE ").append(where.getWhere());
        }
        if (queryBuilder.getLimit() != null) {
            sql.append(" LIMIT ").append(queryBuilder.getLimit());
        }
        ArrayList<T> list = new ArrayList<>();
        Cursor cursor = database().rawQuery(sql.toString(), where.transToStringArray());
        try {
            while (cursor.moveToNext()) {
                list.add(queryBuilder.getQueryClass().cast(table.read(cursor)));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    // ---- the database file ----

    public synchronized void close() {
        helper.close();
        created.clear();
    }

    /** Closes and deletes the database file (it is made again on the next use). */
    public synchronized boolean deleteDatabase() {
        String path = database().getPath();
        close();
        return SQLiteDatabase.deleteDatabase(new File(path));
    }

    public synchronized boolean deleteDatabase(File file) {
        close();
        return SQLiteDatabase.deleteDatabase(file);
    }

    // ---- inside ----

    private synchronized SQLiteDatabase database() {
        return helper.getWritableDatabase();
    }

    private static int conflict(ConflictAlgorithm conflictAlgorithm) {
        if (conflictAlgorithm == ConflictAlgorithm.Replace) {
            return SQLiteDatabase.CONFLICT_REPLACE;
        }
        if (conflictAlgorithm == ConflictAlgorithm.Ignore) {
            return SQLiteDatabase.CONFLICT_IGNORE;
        }
        return SQLiteDatabase.CONFLICT_NONE;
    }

    private long insert(Object entity, int conflict) {
        EntityTable table = table(entity.getClass());
        long rowId = database().insertWithOnConflict(table.quotedName, null, table.values(entity, true), conflict);
        if (rowId != -1 && table.autoKey && table.isKeyUnset(entity)) {
            table.setKey(entity, rowId);
        }
        return rowId;
    }

    private <T> int insertAll(Collection<T> collection, int conflict) {
        if (collection == null || collection.isEmpty()) {
            return 0;
        }
        SQLiteDatabase db = database();
        db.beginTransaction();
        try {
            int count = 0;
            for (T entity : collection) {
                if (insert(entity, conflict) != -1) {
                    count++;
                }
            }
            db.setTransactionSuccessful();
            return count;
        } finally {
            db.endTransaction();
        }
    }

    private int update(Object entity, int conflict) {
        EntityTable table = table(entity.getClass());
        if (table.key == null) {
            return 0;
        }
        return database().updateWithOnConflict(table.quotedName, table.values(entity, false),
                "\"" + table.key.getName() + "\"=?", new String[]{String.valueOf(table.get(entity, table.key))}, conflict);
    }

    /**
     * The table of the class, made in the database at its first use (outside the lock, so a
     * writer's open transaction on another thread cannot hold this up).
     */
    private EntityTable table(Class<?> claxx) {
        EntityTable table;
        boolean create;
        synchronized (this) {
            table = tables.get(claxx);
            if (table == null) {
                table = new EntityTable(claxx);
                tables.put(claxx, table);
            }
            create = !created.contains(table.quotedName);
        }
        if (create) {
            database().execSQL(table.createSql());
            synchronized (this) {
                created.add(table.quotedName);
            }
        }
        return table;
    }

    private static void put(ContentValues values, String column, Object value) {
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof Boolean) {
            values.put(column, (Boolean) value ? 1 : 0);
        } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            values.put(column, ((Number) value).intValue());
        } else if (value instanceof Long) {
            values.put(column, (Long) value);
        } else if (value instanceof Float || value instanceof Double) {
            values.put(column, ((Number) value).doubleValue());
        } else if (value instanceof byte[]) {
            values.put(column, (byte[]) value);
        } else {
            values.put(column, value.toString());
        }
    }

    /** How one entity class is stored. */
    private static final class EntityTable {

        final Class<?> claxx;
        final String quotedName;
        final List<Field> columns = new ArrayList<>();
        final Field key;
        final boolean autoKey;

        EntityTable(Class<?> claxx) {
            this.claxx = claxx;
            Table annotation = claxx.getAnnotation(Table.class);
            String name = annotation != null ? annotation.value() : claxx.getName().replace('.', '_').replace('$', '_');
            this.quotedName = "\"" + name + "\"";
            Field primaryKey = null;
            AssignType assignType = null;
            Field idField = null;
            for (Class<?> c = claxx; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
                            || sqlType(field.getType()) == null) {
                        continue;
                    }
                    field.setAccessible(true);
                    columns.add(field);
                    PrimaryKey pk = field.getAnnotation(PrimaryKey.class);
                    if (pk != null && primaryKey == null) {
                        primaryKey = field;
                        assignType = pk.value();
                    } else if ("id".equals(field.getName()) || "_id".equals(field.getName())) {
                        idField = field;
                    }
                }
            }
            // With no @PrimaryKey and no field named id or _id the key stays null, the table is
            // still made and updating such an entity does nothing and gives 0; LiteOrm itself
            // throws for an entity class without a primary key.
            if (primaryKey == null && idField != null) {
                primaryKey = idField;
                assignType = AssignType.AUTO_INCREMENT;
            }
            this.key = primaryKey;
            this.autoKey = assignType == AssignType.AUTO_INCREMENT;
        }

        String createSql() {
            // An existing table is left as it is, so a field added to the class later gets no
            // column; LiteOrm itself compares an existing table's columns and adds the missing
            // ones.
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quotedName).append(" (");
            for (int i = 0; i < columns.size(); i++) {
                Field field = columns.get(i);
                if (i > 0) {
                    sql.append(", ");
                }
                sql.append('"').append(field.getName()).append("\" ");
                if (field == key && autoKey) {
                    sql.append("INTEGER PRIMARY KEY AUTOINCREMENT");
                    continue;
                }
                sql.append(sqlType(field.getType()));
                if (field == key) {
                    sql.append(" PRIMARY KEY");
                } else if (field.getAnnotation(Unique.class) != null) {
                    sql.append(" UNIQUE");
                }
            }
            return sql.append(")").toString();
        }

        ContentValues values(Object entity, boolean forInsert) {
            ContentValues values = new ContentValues();
            for (Field field : columns) {
                if (field == key && autoKey && (!forInsert || isKeyUnset(entity))) {
                    continue;
                }
                put(values, field.getName(), get(entity, field));
            }
            return values;
        }

        boolean isKeyUnset(Object entity) {
            Object value = get(entity, key);
            return value == null || (value instanceof Number && ((Number) value).longValue() == 0);
        }

        void setKey(Object entity, long rowId) {
            try {
                Class<?> type = key.getType();
                if (type == int.class || type == Integer.class) {
                    key.set(entity, (int) rowId);
                } else if (type == long.class || type == Long.class) {
                    key.set(entity, rowId);
                } else if (type == String.class) {
                    key.set(entity, String.valueOf(rowId));
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        Object get(Object entity, Field field) {
            try {
                return field.get(entity);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        Object read(Cursor cursor) {
            try {
                Constructor<?> constructor = claxx.getDeclaredConstructor();
                constructor.setAccessible(true);
                Object entity = constructor.newInstance();
                for (Field field : columns) {
                    int index = cursor.getColumnIndex(field.getName());
                    if (index < 0 || (cursor.isNull(index) && !field.getType().isPrimitive())) {
                        continue;
                    }
                    Class<?> type = field.getType();
                    if (type == boolean.class || type == Boolean.class) {
                        field.set(entity, cursor.getInt(index) != 0);
                    } else if (type == int.class || type == Integer.class) {
                        field.set(entity, cursor.getInt(index));
                    } else if (type == long.class || type == Long.class) {
                        field.set(entity, cursor.getLong(index));
                    } else if (type == short.class || type == Short.class) {
                        field.set(entity, cursor.getShort(index));
                    } else if (type == byte.class || type == Byte.class) {
                        field.set(entity, (byte) cursor.getInt(index));
                    } else if (type == float.class || type == Float.class) {
                        field.set(entity, cursor.getFloat(index));
                    } else if (type == double.class || type == Double.class) {
                        field.set(entity, cursor.getDouble(index));
                    } else if (type == String.class) {
                        field.set(entity, cursor.getString(index));
                    } else if (type == byte[].class) {
                        field.set(entity, cursor.getBlob(index));
                    }
                }
                return entity;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot make " + claxx.getName(), e);
            }
        }

        static String sqlType(Class<?> type) {
            if (type == boolean.class || type == Boolean.class || type == int.class || type == Integer.class
                    || type == long.class || type == Long.class || type == short.class || type == Short.class
                    || type == byte.class || type == Byte.class) {
                return "INTEGER";
            }
            if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
                return "REAL";
            }
            if (type == String.class) {
                return "TEXT";
            }
            if (type == byte[].class) {
                return "BLOB";
            }
            return null;
        }
    }
}
