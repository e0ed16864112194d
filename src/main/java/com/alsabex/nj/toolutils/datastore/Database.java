/*
 * Maps annotated entity classes to SQLite tables by reflection and offers save, update, delete and
 * query by column or primary key. getDatabase keeps one Database per name in a static map. Each
 * instance creates a table with CREATE TABLE IF NOT EXISTS the first time a class is used and
 * remembers it in checkedTables. TableInfo is built once per class and shared by all databases; it
 * fixes the column order used both when writing (toValues, putValue) and when reading (query,
 * readColumn). Instance methods are synchronized on the Database, and the static caches on the
 * class.
 */
package com.alsabex.nj.toolutils.datastore;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Property;
import net.tsz.afinal.annotation.sqlite.Table;
import net.tsz.afinal.annotation.sqlite.Transient;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 本地数据库（SQLite）。实体类用 @Table、@Id、@Property、@Transient 注解描述表和列：
 * 没有 @Table 时表名为类名（"."换成"_"），没有 @Property 的字段以字段名为列名，
 * 没有 @Id 时以名为 id 或 _id 的字段为主键；数字类型主键为空时自增，保存后写回对象。
 * 表在第一次使用时创建。
 */
public class Database {

    /**
     * 按数据库名缓存的实例
     */
    private static final Map<String, Database> databases = new HashMap<String, Database>();

    /**
     * 按实体类缓存的表结构
     */
    private static final Map<Class<?>, TableInfo> tableInfos = new HashMap<Class<?>, TableInfo>();

    private final SQLiteDatabase db;

    /**
     * 本数据库中已确认存在的表
     */
    private final Set<String> checkedTables = new HashSet<String>();

    private Database(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * 获取数据库（不存在时创建）
     *
     * @param context 上下文
     * @param dbName  数据库名
     */
    public static synchronized Database getDatabase(Context context, String dbName) {
        // The application context is used whenever one exists, so the cached instance is not tied
        // to the calling page.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        String path = app.getDatabasePath(dbName).getAbsolutePath();
        Database database = databases.get(dbName);
        // 缓存的数据库已关闭或已不是当前路径（例如应用数据被清除）时重新打开
        if (database == null || !database.db.isOpen() || !path.equals(database.db.getPath())) {
            // A new instance replaces the cached one; its checkedTables starts empty, so each
            // table is checked again on first use.
            SQLiteDatabase db = app.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
            database = new Database(db);
            databases.put(dbName, database);
        }
        return database;
    }

    /**
     * 按列值查询
     *
     * @param clazz  实体类
     * @param column 列名
     * @param value  列值
     * @return 查询结果，没有时为空列表
     */
    public synchronized <T> List<T> getInfoByKey(Class<T> clazz, String column, String value) {
        TableInfo table = checkTable(clazz);
        // The column name goes into the SQL text and only value is bound. For example, column
        // "name" with value "a" gives the selection "name=?" with the arguments {"a"}.
        return query(clazz, table, column + "=?", new String[]{value});
    }

    /**
     * 按主键查询
     *
     * @return 查询结果，没有时为null
     */
    public synchronized <T> T getInfoById(Class<T> clazz, Object id) {
        TableInfo table = checkTable(clazz);
        // A null id, or a class with no primary key, returns null without querying.
        if (id == null || table.idField == null) {
            return null;
        }
        // The id is bound as its string form, so 5 is sent as "5".
        List<T> list = query(clazz, table, table.idColumn + "=?", new String[]{String.valueOf(id)});
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * 保存一条记录；数字主键为空时自增，并把生成的主键写回对象
     */
    public synchronized void saveInfo(Object entity) {
        TableInfo table = checkTable(entity.getClass());
        ContentValues values = toValues(table, entity);
        boolean autoId = false;
        if (table.idField != null) {
            Object id = getValue(table.idField, entity);
            // Only a null key or a primitive zero counts as unset. A long id of 0 or a null Long
            // lets SQLite assign the key, but a boxed Long holding 0 is inserted as 0. A String
            // key is never auto-assigned and is inserted as given, even when null.
            autoId = table.idAuto && (id == null || (table.idField.getType().isPrimitive() && ((Number) id).longValue() == 0));
            if (!autoId) {
                putValue(values, table.idColumn, id);
            }
        }
        // insertOrThrow throws an SQLException on failure, for example on a duplicate primary key,
        // instead of returning -1.
        long rowId = db.insertOrThrow(table.name, null, values);
        if (autoId) {
            Class<?> type = table.idField.getType();
            if (type == Long.class || type == long.class) {
                setValue(table.idField, entity, rowId);
            } else {
                // The row id is narrowed to int for int and Integer keys, because Field.set cannot
                // store a Long into an int field.
                setValue(table.idField, entity, (int) rowId);
            }
        }
    }

    /**
     * 保存多条记录（同一事务中）
     */
    public synchronized void saveInfoList(List<?> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        // All rows commit together. If any saveInfo throws, setTransactionSuccessful is skipped
        // and endTransaction rolls back the inserts made so far, though keys already written into
        // earlier objects stay in them.
        db.beginTransaction();
        try {
            for (Object entity : list) {
                saveInfo(entity);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 按主键更新一条记录
     */
    public synchronized void updateInfo(Object entity) {
        TableInfo table = checkTable(entity.getClass());
        if (table.idField == null) {
            return;
        }
        Object id = getValue(table.idField, entity);
        if (id == null) {
            return;
        }
        // Every mapped column except the key is written, nulls included; the key appears only in
        // the WHERE clause.
        db.update(table.name, toValues(table, entity), table.idColumn + "=?", new String[]{String.valueOf(id)});
    }

    /**
     * 按主键删除一条记录
     */
    public synchronized void deleteInfo(Object entity) {
        TableInfo table = checkTable(entity.getClass());
        if (table.idField == null) {
            return;
        }
        Object id = getValue(table.idField, entity);
        if (id == null) {
            return;
        }
        // Nothing is deleted for a class without a key or an entity whose key is null.
        db.delete(table.name, table.idColumn + "=?", new String[]{String.valueOf(id)});
    }

    /**
     * 按列值删除记录
     */
    public synchronized void deleteInfoByKey(Class<?> clazz, String column, String value) {
        TableInfo table = checkTable(clazz);
        // Every row whose column equals the value is deleted, which may be none or many.
        db.delete(table.name, column + "=?", new String[]{value});
    }

    /**
     * 取得表结构，表不存在时创建
     */
    private TableInfo checkTable(Class<?> clazz) {
        TableInfo table = getTableInfo(clazz);
        // Each instance sends the CREATE statement once per table name, and IF NOT EXISTS leaves
        // an existing table unchanged.
        if (!checkedTables.contains(table.name)) {
            db.execSQL(table.createSql());
            checkedTables.add(table.name);
        }
        return table;
    }

    private <T> List<T> query(Class<T> clazz, TableInfo table, String selection, String[] args) {
        List<T> list = new ArrayList<T>();
        // A null projection selects all columns, and readColumn finds each by name, so the table's
        // column order does not matter.
        Cursor cursor = db.query(table.name, null, selection, args, null, null, null);
        try {
            while (cursor.moveToNext()) {
                T entity = newInstance(clazz);
                if (table.idField != null) {
                    // The key is read on its own because TableInfo keeps it out of fields and
                    // columns.
                    readColumn(cursor, table.idColumn, table.idField, entity);
                }
                for (int i = 0; i < table.fields.size(); i++) {
                    readColumn(cursor, table.columns.get(i), table.fields.get(i), entity);
                }
                list.add(entity);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    private ContentValues toValues(TableInfo table, Object entity) {
        ContentValues values = new ContentValues();
        // Because the key is not among fields, it is never written here; saveInfo adds it when it
        // is not auto-assigned.
        for (int i = 0; i < table.fields.size(); i++) {
            putValue(values, table.columns.get(i), getValue(table.fields.get(i), entity));
        }
        return values;
    }

    private static void putValue(ContentValues values, String column, Object value) {
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof String) {
            values.put(column, (String) value);
        } else if (value instanceof Integer) {
            values.put(column, (Integer) value);
        } else if (value instanceof Long) {
            values.put(column, (Long) value);
        } else if (value instanceof Double) {
            values.put(column, (Double) value);
        } else if (value instanceof Float) {
            values.put(column, (Float) value);
        } else if (value instanceof Boolean) {
            // Booleans are stored as 1 or 0 and Dates as milliseconds since the epoch, and
            // readColumn turns both back.
            values.put(column, ((Boolean) value) ? 1 : 0);
        } else if (value instanceof Date) {
            values.put(column, ((Date) value).getTime());
        } else {
            values.put(column, value.toString());
        }
    }

    private static void readColumn(Cursor cursor, String column, Field field, Object entity) {
        int index = cursor.getColumnIndex(column);
        // A column missing from the result leaves the field as the constructor set it.
        if (index < 0) {
            return;
        }
        Class<?> type = field.getType();
        if (cursor.isNull(index)) {
            // SQL NULL sets object fields to null but leaves primitive fields at their constructed
            // value; for example, an int field not set by the constructor stays 0.
            if (!type.isPrimitive()) {
                setValue(field, entity, null);
            }
            return;
        }
        Object value;
        if (type == String.class) {
            value = cursor.getString(index);
        } else if (type == Integer.class || type == int.class) {
            value = cursor.getInt(index);
        } else if (type == Long.class || type == long.class) {
            value = cursor.getLong(index);
        } else if (type == Double.class || type == double.class) {
            value = cursor.getDouble(index);
        } else if (type == Float.class || type == float.class) {
            value = cursor.getFloat(index);
        } else if (type == Boolean.class || type == boolean.class) {
            // Any non-zero integer reads as true.
            value = cursor.getInt(index) != 0;
        } else if (type == Date.class) {
            value = new Date(cursor.getLong(index));
        } else {
            return;
        }
        setValue(field, entity, value);
    }

    private static <T> T newInstance(Class<T> clazz) {
        try {
            // A no-argument constructor is required and may be private, since setAccessible is
            // called; without one, an IllegalStateException naming the class is thrown.
            Constructor<T> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("无法创建实体: " + clazz.getName(), e);
        }
    }

    private static Object getValue(Field field, Object entity) {
        try {
            return field.get(entity);
        } catch (IllegalAccessException e) {
            // TableInfo already made the field accessible; any access failure becomes an unchecked
            // exception, so callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    private static void setValue(Field field, Object entity, Object value) {
        try {
            field.set(entity, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static synchronized TableInfo getTableInfo(Class<?> clazz) {
        // One TableInfo per class is built on first use and shared by every Database instance.
        TableInfo table = tableInfos.get(clazz);
        if (table == null) {
            table = new TableInfo(clazz);
            tableInfos.put(clazz, table);
        }
        return table;
    }

    /**
     * 可以保存的字段类型
     */
    private static boolean isSupported(Class<?> type) {
        // Fields of any other type, for example short or a List, are skipped entirely and get no
        // column.
        return type == String.class
                || type == Integer.class || type == int.class
                || type == Long.class || type == long.class
                || type == Double.class || type == double.class
                || type == Float.class || type == float.class
                || type == Boolean.class || type == boolean.class
                || type == Date.class;
    }

    private static String sqlType(Class<?> type) {
        // Booleans and Dates fall through to INTEGER, like ints and longs.
        if (type == String.class) {
            return "TEXT";
        } else if (type == Double.class || type == double.class || type == Float.class || type == float.class) {
            return "REAL";
        }
        return "INTEGER";
    }

    /**
     * 实体类对应的表结构
     */
    private static class TableInfo {
        final String name;
        Field idField;
        String idColumn;
        /**
         * 主键为数字类型，为空时自增
         */
        boolean idAuto;
        /**
         * fields and columns are parallel lists, so the column for fields.get(i) is
         * columns.get(i).
         */
        final List<Field> fields = new ArrayList<Field>();
        final List<String> columns = new ArrayList<String>();

        TableInfo(Class<?> clazz) {
            Table tableAnn = clazz.getAnnotation(Table.class);
            // For example, com.example.User becomes the table com_example_User.
            name = tableAnn != null ? tableAnn.name() : clazz.getName().replace('.', '_');
            Field fallbackId = null;
            // getDeclaredFields returns only this class's own fields, so inherited fields are not
            // mapped.
            for (Field field : clazz.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
                        || field.isAnnotationPresent(Transient.class) || !isSupported(field.getType())) {
                    continue;
                }
                field.setAccessible(true);
                Id idAnn = field.getAnnotation(Id.class);
                // With several @Id fields, each one replaces the previous, and none of them
                // becomes an ordinary column.
                if (idAnn != null) {
                    idField = field;
                    idColumn = idAnn.column();
                    continue;
                }
                // Only the first field named id or _id is held back as a possible key; a second
                // one becomes an ordinary column.
                if (fallbackId == null && ("id".equals(field.getName()) || "_id".equals(field.getName()))) {
                    fallbackId = field;
                    continue;
                }
                Property propAnn = field.getAnnotation(Property.class);
                fields.add(field);
                columns.add(propAnn != null ? propAnn.column() : field.getName());
            }
            // For example, fields id (long) and name with no @Id give the key column id plus one
            // column, name.
            if (idField == null && fallbackId != null) {
                idField = fallbackId;
                idColumn = fallbackId.getName();
            } else if (fallbackId != null) {
                // 另有 @Id 时，名为 id 的字段是普通列
                Property propAnn = fallbackId.getAnnotation(Property.class);
                fields.add(fallbackId);
                columns.add(propAnn != null ? propAnn.column() : fallbackId.getName());
            }
            if (idField != null) {
                Class<?> type = idField.getType();
                // Only int and long keys auto-increment; createSql declares any other key type as
                // TEXT PRIMARY KEY.
                idAuto = type == Integer.class || type == int.class || type == Long.class || type == long.class;
            }
        }

        String createSql() {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name).append(" (");
            boolean first = true;
            if (idField != null) {
                // For example, for User with a long id and a String name the result is "CREATE
                // TABLE IF NOT EXISTS com_example_User (id INTEGER PRIMARY KEY AUTOINCREMENT, name
                // TEXT)".
                sql.append(idColumn).append(idAuto ? " INTEGER PRIMARY KEY AUTOINCREMENT" : " TEXT PRIMARY KEY");
                first = false;
            }
            for (int i = 0; i < fields.size(); i++) {
                // first tracks whether a separator is needed, so a table without a key starts
                // directly with its first column.
                if (!first) {
                    sql.append(", ");
                }
                sql.append(columns.get(i)).append(' ').append(sqlType(fields.get(i).getType()));
                first = false;
            }
            return sql.append(')').toString();
        }
    }
}
