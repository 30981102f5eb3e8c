// Stand-in for LitePal (org.litepal), which no registry serves: base of a stored model; save()
// inserts the row the first time and updates it by its id afterwards.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;

import java.io.Serializable;
import java.lang.reflect.Field;

public class LitePalSupport implements Serializable {
    private long baseObjId;

    public boolean save() {
        ContentValues values = new ContentValues();
        try {
            for (Field f : LitePal.columnFields(getClass())) {
                Object value = f.get(this);
                if (value instanceof Integer) {
                    values.put(f.getName(), (Integer) value);
                } else {
                    values.put(f.getName(), (String) value);
                }
            }
        } catch (IllegalAccessException e) {
            // Throws here, whereas LitePal's save() catches failures and returns false.
            throw new RuntimeException(e);
        }
        SQLiteDatabase db = LitePal.getDatabase();
        String table = LitePal.tableName(getClass());
        if (baseObjId > 0) {
            return db.update(table, values, "id = ?", new String[]{String.valueOf(baseObjId)}) > 0;
        }
        long id = db.insert(table, null, values);
        if (id == -1) {
            return false;
        }
        baseObjId = id;
        return true;
    }
}
