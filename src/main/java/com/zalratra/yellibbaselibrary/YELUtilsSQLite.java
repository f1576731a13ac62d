package com.zalratra.yellibbaselibrary;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * SQLiteOpenHelper built from Table/Field definitions, plus a reflection mapping between model
 * classes (public fields named like the columns) and rows.
 *
 * Callers get a database, run one statement and close it in finally, and these calls nest. Each
 * handle handed out therefore carries its own reference: a caller's close() releases only that
 * reference, and the database really closes when the last one is released, so the next call
 * opens it again.
 */
public class YELUtilsSQLite extends SQLiteOpenHelper
{
    private static final String DATE_FORMAT = "yyyy-MM-dd";
    private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private ArrayList<Table> tables;
    private OnUpgradeResponse onUpgradeResponse;
    // The database whose first reference has already been handed out
    private SQLiteDatabase sharedDatabase;

    public YELUtilsSQLite(Context context, String name, ArrayList<Table> tables, int version, OnUpgradeResponse onUpgradeResponse)
    {
        // An absolute name is used as the file path, a plain one lands in the databases folder
        super(context, name, null, version);
        this.tables = tables;
        this.onUpgradeResponse = onUpgradeResponse;

        // No WAL side file: backups copy the database file alone
        setWriteAheadLoggingEnabled(false);

        // Open now, so a broken database fails here; the first caller takes over this reference
        super.getWritableDatabase();
    }

    @Override
    public SQLiteDatabase getWritableDatabase()
    {
        while (true)
        {
            SQLiteDatabase db = super.getWritableDatabase();
            if (share(db)) return db;
        }
    }

    @Override
    public SQLiteDatabase getReadableDatabase()
    {
        while (true)
        {
            SQLiteDatabase db = super.getReadableDatabase();
            if (share(db)) return db;
        }
    }

    // Gives the caller its own reference; false when the database was closed meanwhile
    private boolean share(SQLiteDatabase db)
    {
        synchronized (this)
        {
            if (db != sharedDatabase)
            {
                // Freshly opened: its first reference goes to this caller
                sharedDatabase = db;
                return true;
            }
        }

        try
        {
            db.acquireReference();
            return true;
        }
        catch (IllegalStateException e)
        {
            // The last holder closed it just now; open it again
            return false;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        createTables(db);
    }

    @Override
    public void onOpen(SQLiteDatabase db)
    {
        // A database file restored from elsewhere skips onCreate, so missing tables are made here
        if (!db.isReadOnly())
        {
            createTables(db);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        onUpgradeResponse.onUpgrade(db, oldVersion, newVersion);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Nothing to do: an older schema version number keeps its tables as they are
    }

    private void createTables(SQLiteDatabase db)
    {
        for (Table table : tables)
        {
            db.execSQL(table.toCreateSQL());
        }
    }

    public boolean isTableExisting(SQLiteDatabase db, String tableName)
    {
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{tableName});
        try
        {
            return cursor.moveToFirst();
        }
        finally
        {
            cursor.close();
        }
    }

    // Names of the instance fields of the class, transient ones included (they are filled from
    // aliases in joined queries)
    public static String[] createProjection(Class<?> cls)
    {
        ArrayList<String> names = new ArrayList<String>();
        for (java.lang.reflect.Field field : cls.getDeclaredFields())
        {
            if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) continue;
            names.add(field.getName());
        }
        return names.toArray(new String[0]);
    }

    /**
     * Builds one object from the cursor's current row. Names of the projection without a column
     * in the cursor are skipped, and NULL columns leave the field at its default. Returns null
     * when the row cannot be mapped.
     */
    public static <T> T processResult(Class<T> cls, Cursor cursor, String[] projection)
    {
        try
        {
            Constructor<T> constructor = cls.getDeclaredConstructor();
            constructor.setAccessible(true);
            T obj = constructor.newInstance();

            for (String name : projection)
            {
                int index = cursor.getColumnIndex(name);
                if (index < 0 || cursor.isNull(index)) continue;

                java.lang.reflect.Field field = cls.getDeclaredField(name);
                field.setAccessible(true);
                Class<?> type = field.getType();

                if (type == String.class)
                {
                    field.set(obj, cursor.getString(index));
                }
                else if (type == int.class || type == Integer.class)
                {
                    field.set(obj, cursor.getInt(index));
                }
                else if (type == long.class || type == Long.class)
                {
                    field.set(obj, cursor.getLong(index));
                }
                else if (type == double.class || type == Double.class)
                {
                    field.set(obj, cursor.getDouble(index));
                }
                else if (type == float.class || type == Float.class)
                {
                    field.set(obj, cursor.getFloat(index));
                }
                else if (type == boolean.class || type == Boolean.class)
                {
                    field.set(obj, toBoolean(cursor, index));
                }
                else if (type == Date.class)
                {
                    field.set(obj, toDate(cursor, index));
                }
            }

            return obj;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    private static boolean toBoolean(Cursor cursor, int index)
    {
        if (cursor.getType(index) == Cursor.FIELD_TYPE_STRING)
        {
            String value = cursor.getString(index).trim();
            return value.equalsIgnoreCase("true") || (value.matches("-?\\d+") && Long.parseLong(value) != 0);
        }
        return cursor.getLong(index) != 0;
    }

    // TEXT in "yyyy-MM-dd HH:mm:ss" (or "yyyy-MM-dd HH:mm", "yyyy-MM-dd"), or epoch milliseconds
    private static Date toDate(Cursor cursor, int index)
    {
        if (cursor.getType(index) == Cursor.FIELD_TYPE_INTEGER)
        {
            return new Date(cursor.getLong(index));
        }

        String value = cursor.getString(index).trim();
        if (value.matches("-?\\d+"))
        {
            return new Date(Long.parseLong(value));
        }

        String[] patterns = {DATE_TIME_FORMAT, "yyyy-MM-dd HH:mm", DATE_FORMAT};
        for (String pattern : patterns)
        {
            try
            {
                return new SimpleDateFormat(pattern, Locale.US).parse(value);
            }
            catch (ParseException e)
            {
                // Try the next pattern
            }
        }
        return null;
    }

    /**
     * One value per non-static, non-transient field (transient fields have no column). Dates are
     * stored as "yyyy-MM-dd HH:mm:ss" text and booleans as 1/0.
     */
    public static ContentValues constructContentValues(Class<?> cls, Object obj)
    {
        ContentValues cv = new ContentValues();

        for (java.lang.reflect.Field field : cls.getDeclaredFields())
        {
            int modifiers = field.getModifiers();
            if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) continue;

            Object value;
            try
            {
                field.setAccessible(true);
                value = field.get(obj);
            }
            catch (IllegalAccessException e)
            {
                throw new RuntimeException(e);
            }

            String name = field.getName();
            if (value == null)
            {
                cv.putNull(name);
            }
            else if (value instanceof String)
            {
                cv.put(name, (String) value);
            }
            else if (value instanceof Integer)
            {
                cv.put(name, (Integer) value);
            }
            else if (value instanceof Long)
            {
                cv.put(name, (Long) value);
            }
            else if (value instanceof Double)
            {
                cv.put(name, (Double) value);
            }
            else if (value instanceof Float)
            {
                cv.put(name, (Float) value);
            }
            else if (value instanceof Boolean)
            {
                cv.put(name, ((Boolean) value) ? 1 : 0);
            }
            else if (value instanceof Date)
            {
                cv.put(name, DateToSQLiteDateTimeString((Date) value));
            }
            else
            {
                cv.put(name, value.toString());
            }
        }

        return cv;
    }

    public static String DateToSQLiteDateString(Date date)
    {
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(date);
    }

    public static String DateToSQLiteDateTimeString(Date date)
    {
        return new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US).format(date);
    }

    public static Date SQLiteDateTimeToDate(String value) throws ParseException
    {
        return new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US).parse(value);
    }

    // Column types of the table definitions
    public enum FieldType
    {
        TEXT,
        INTEGER,
        NUMERIC,
        DATETIME
    }

    public static class FieldProperty
    {
        public boolean isForeignKey;
        public boolean isPrimaryKey;
        public boolean isAutoIncrement;

        public FieldProperty(boolean isForeignKey, boolean isPrimaryKey, boolean isAutoIncrement)
        {
            this.isForeignKey = isForeignKey;
            this.isPrimaryKey = isPrimaryKey;
            this.isAutoIncrement = isAutoIncrement;
        }
    }

    public static class Field
    {
        public String name;
        public FieldType type;
        public FieldProperty property;

        public Field(String name, FieldType type, FieldProperty property)
        {
            this.name = name;
            this.type = type;
            this.property = property;
        }

        // e.g. "notificationID INTEGER PRIMARY KEY AUTOINCREMENT"
        String toColumnSQL()
        {
            String sql = name + " " + type.name();
            if (property.isPrimaryKey) sql += " PRIMARY KEY";
            if (property.isAutoIncrement) sql += " AUTOINCREMENT";
            return sql;
        }
    }

    public static class Table
    {
        public String name;
        public ArrayList<Field> fields = new ArrayList<Field>();

        public Table(String name)
        {
            this.name = name;
        }

        public void add(Field field)
        {
            fields.add(field);
        }

        String toCreateSQL()
        {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name + " (");
            for (int i = 0; i < fields.size(); i++)
            {
                if (i > 0) sql.append(", ");
                sql.append(fields.get(i).toColumnSQL());
            }
            return sql.append(")").toString();
        }
    }

    public interface OnUpgradeResponse
    {
        void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
    }
}
