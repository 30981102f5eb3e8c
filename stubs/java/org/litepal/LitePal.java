// Stand-in for LitePal (org.litepal), which no registry serves: reads assets/litepal.xml, keeps one
// table per mapped class in Android's SQLite and answers where(...).find(...) queries.
package org.litepal;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Xml;

import org.litepal.crud.LitePalSupport;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LitePal {
    private static SQLiteOpenHelper helper;

    public static void initialize(Context context) {
        String dbName = "litepal";
        int version = 1;
        final List<Class<?>> classes = new ArrayList<>();
        try (InputStream in = context.getAssets().open("litepal.xml")) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("dbname".equals(parser.getName())) {
                    dbName = parser.getAttributeValue(null, "value");
                } else if ("version".equals(parser.getName())) {
                    version = Integer.parseInt(parser.getAttributeValue(null, "value"));
                } else if ("mapping".equals(parser.getName())) {
                    classes.add(Class.forName(parser.getAttributeValue(null, "class")));
                }
            }
        } catch (Exception e) {
            throw new RuntimeException("cannot read assets/litepal.xml", e);
        }
        helper = new SQLiteOpenHelper(context.getApplicationContext(), dbName + ".db", null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (Class<?> c : classes) {
                    StringBuilder sql = new StringBuilder("create table if not exists " + tableName(c)
                            + " (id integer primary key autoincrement");
                    for (Field f : columnFields(c)) {
                        sql.append(", ").append(f.getName()).append(' ').append(columnType(f.getType()));
                    }
                    db.execSQL(sql.append(')').toString());
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // Only creates tables that are missing, so columns newly added to an existing
                // mapped class never reach its table, whereas LitePal alters tables to match the
                // mappings on upgrade.
                onCreate(db);
            }
        };
    }

    /** The open database; used by crud.LitePalSupport. */
    public static SQLiteDatabase getDatabase() {
        return helper.getWritableDatabase();
    }

    /** Table of a mapped class: its simple name in lower case. */
    public static String tableName(Class<?> c) {
        return c.getSimpleName().toLowerCase();
    }

    /** Stored fields of a mapped class (and its superclasses below LitePalSupport), made accessible. */
    public static List<Field> columnFields(Class<?> c) {
        List<Field> fields = new ArrayList<>();
        for (; c != null && c != LitePalSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && columnType(f.getType()) != null) {
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
        }
        return fields;
    }

    /**
     * Only String and int or Integer fields become columns; LitePal also stores types such as
     * long, boolean, double and Date, which this stub silently skips.
     */
    private static String columnType(Class<?> t) {
        if (t == String.class) {
            return "text";
        } else if (t == int.class || t == Integer.class) {
            return "integer";
        }
        return null;
    }

    public static Query where(String... conditions) {
        return new Query(conditions);
    }

    public static class Query {
        private final String clause;
        private final String[] args;

        Query(String[] conditions) {
            clause = conditions.length > 0 ? conditions[0] : null;
            args = conditions.length > 1 ? Arrays.copyOfRange(conditions, 1, conditions.length) : null;
        }

        public <T> List<T> find(Class<T> modelClass) {
            List<T> list = new ArrayList<>();
            List<Field> fields = columnFields(modelClass);
            try (Cursor cursor = getDatabase().query(tableName(modelClass), null, clause, args, null, null, null)) {
                Constructor<T> constructor = modelClass.getDeclaredConstructor();
                constructor.setAccessible(true);
                Field idField = LitePalSupport.class.getDeclaredField("baseObjId");
                idField.setAccessible(true);
                while (cursor.moveToNext()) {
                    T row = constructor.newInstance();
                    idField.setLong(row, cursor.getLong(cursor.getColumnIndexOrThrow("id")));
                    for (Field f : fields) {
                        f.set(row, readColumn(cursor, cursor.getColumnIndexOrThrow(f.getName()), f.getType()));
                    }
                    list.add(row);
                }
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
            return list;
        }

        private static Object readColumn(Cursor cursor, int i, Class<?> t) {
            if (cursor.isNull(i) && !t.isPrimitive()) {
                return null;
            } else if (t == String.class) {
                return cursor.getString(i);
            }
            return cursor.getInt(i);
        }
    }
}
