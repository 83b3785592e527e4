/*
 * Reads and writes single values in one private preferences file, choosing the typed accessor from
 * the runtime type of the value or default.
 */
package com.pelvarel.kaidanbao.util;

import android.content.Context;
import android.content.SharedPreferences;

/** Typed values in the SharedPreferences file "config". */
public class SpUtil {

    private static final String FILE_NAME = "config";

    public static void setParam(Context context, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            // Any other type, including Long, Float or null, is stored as its string form, so null
            // becomes "null".
            editor.putString(key, String.valueOf(value));
        }
        // commit writes synchronously and blocks until done.
        editor.commit();
    }

    public static Object getParam(Context context, String key, Object defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // A stored value of another type under the same key makes the typed getter throw
        // ClassCastException.
        if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        }
        return sp.getString(key, String.valueOf(defaultValue));
    }
}
