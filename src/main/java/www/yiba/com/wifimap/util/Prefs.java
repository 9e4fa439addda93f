/*
 * Reads and writes typed values in the private app_config SharedPreferences file. get picks the
 * getter from the runtime type of the default value. put picks the setter from the value's type
 * and stores any other type as its toString text. Both methods are synchronized on the class.
 * Writes go through EditorCompat, which calls apply when Editor has it and commit otherwise.
 */
package www.yiba.com.wifimap.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * @title: 首选项设置<br>
 */
public class Prefs {

    /**
     * This field is public and non-final, so changing it sends every later get and put to another
     * file.
     */
    public static String PREFS_NAME = "app_config";

    public static synchronized Object get(Context context, String key, Object defaultVal) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The default's type selects the getter; for example, get(ctx, "KEY_GPS_TIMESTAMP", 0L)
        // returns a Long. A null or unsupported default returns null without reading. A stored
        // value whose type differs from the default's makes the SharedPreferences getter throw
        // ClassCastException.
        if (defaultVal instanceof String) {
            return prefs.getString(key, (String) defaultVal);
        } else if (defaultVal instanceof Integer) {
            return prefs.getInt(key, (Integer) defaultVal);
        } else if (defaultVal instanceof Boolean) {
            return prefs.getBoolean(key, (Boolean) defaultVal);
        } else if (defaultVal instanceof Float) {
            return prefs.getFloat(key, (Float) defaultVal);
        } else if (defaultVal instanceof Long) {
            return prefs.getLong(key, (Long) defaultVal);
        } else {
            return null;
        }
    }

    public static synchronized void put(Context context, String key, Object val) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        if (val instanceof String) {
            editor.putString(key, (String) val);
        } else if (val instanceof Integer) {
            editor.putInt(key, (Integer) val);
        } else if (val instanceof Boolean) {
            editor.putBoolean(key, (Boolean) val);
        } else if (val instanceof Float) {
            editor.putFloat(key, (Float) val);
        } else if (val instanceof Long) {
            editor.putLong(key, (Long) val);
        } else {
            // Any other type is stored as its toString text, and a null val throws
            // NullPointerException here.
            editor.putString(key, val.toString());
        }
        EditorCompat.apply(editor);
    }

    private static class EditorCompat {
        //Compat => 兼容
        private static final Method APPLY_METHOD = findApplyMethod();

        private static Method findApplyMethod() {
            try {
                Class clz = SharedPreferences.Editor.class;
                //本方法用于查找clz中参数类型为parameterTypes的方法, 无参
                return clz.getMethod("apply");
            } catch (NoSuchMethodException ex) {
            }

            return null;
        }

        public static void apply(SharedPreferences.Editor editor) {
            try {
                if (APPLY_METHOD != null) {
                    //再用editor参数调用该accessibleObject对象所表示的底层方法，不带参数
                    APPLY_METHOD.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
                // fall through
            }
            //若没有 apply 方法或调用失败，使用 commit 方式提交
            editor.commit();
        }
    }
}
