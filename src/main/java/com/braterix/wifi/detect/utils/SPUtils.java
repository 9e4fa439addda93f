/*
 * Stores and reads simple values in one SharedPreferences file, whose name is held in the static
 * FILE_NAME and opened in private mode by every static method. put and get pick the typed editor
 * call or getter from the runtime type of the value or default passed in. Each write finishes
 * through SharedPreferencesCompat.apply, which uses Editor.apply when reflection finds it and
 * commit otherwise. The list helpers build on put and get and save a list as one string of
 * comma-terminated items.
 */
package com.braterix.wifi.detect.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

/**
 * 轻量级的存储工具类
 * 偏好设置的默认存储路径
 * /data/user/0/${appPackageName}/shared_prefs
 */
public class SPUtils {
   /**
    * Shared by all methods, so every key lives in this one file, and changing the name redirects
    * all later reads and writes.
    */
   private static String FILE_NAME = "wifi_detect";

    /**
     * 不能被实例化
     */
    public SPUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public SPUtils setFieName(String fileName){
        this.FILE_NAME=fileName;
        return this;
    }

    /**
     * 保存数据
     *
     * @param context
     * @param key
     * @param object
     */
    public static synchronized void put(Context context, String key, Object object) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        // Values of any other type are stored as their toString text, so get needs a String
        // default to read them back. A null object reaches the final branch and throws
        // NullPointerException.
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            editor.putString(key, object.toString());
        }

        SharedPreferencesCompat.apply(editor);
    }

    public static void putAppendStr(Context context, String key, String str) {
        // This is a read-modify-write: the current value ("" when absent) gets str plus a trailing
        // comma. Appending "a" then "b" yields "a,b,". Each call performs its own separate get and
        // put.
        String dataStr = (String) get(context, key, "");
        dataStr = new StringBuffer(dataStr).append(str).append(",").toString();
        put(context, key, dataStr);
    }

    public static void putList2Str(Context context, String key, List strs) {
        // The key is reset to "" first, so the list replaces earlier content instead of extending
        // it. Any non-String item makes the cast throw ClassCastException.
        put(context, key, "");
        for (int i = 0; i < strs.size(); i++) {
            putAppendStr(context, key, (String) strs.get(i));
        }
    }

    /**
     * 获取保存的数据
     *
     * @param context
     * @param key
     * @param defaultObject
     * @return
     */
    public synchronized static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);

        // The default's type picks the getter, and a null default or any other type returns null
        // without reading. If the stored value has a different type, SharedPreferences throws
        // ClassCastException.
        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }

        return null;
    }

    /**
     * 移除某个key值已经对应的值
     *
     * @param context
     * @param key
     */
    public static void remove(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * 清除所有数据
     *
     * @param context
     */
    public static void clear(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * 查询某个key是否存在
     *
     * @param context
     * @param key
     * @return
     */
    public static boolean contains(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sp.contains(key);
    }

    /**
     * 返回所有的键值对
     *
     * @param context
     * @return
     */
    public static Map<String, ?> getAll(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sp.getAll();
    }

    /**
     * 创建一个解决SharedPreferencesCompat.apply方法的一个兼容类
     */
    private static class SharedPreferencesCompat {
        /**
         * Looked up once, when the nested class is first used. It is null if Editor has no apply
         * method.
         */
        private static final Method sApplyMethod = findApplyMethod();

        /**
         * 反射查找apply的方法
         *
         * @return
         */
        @SuppressWarnings({"unchecked", "rawtypes"})
        private static Method findApplyMethod() {
            try {
                Class clz = SharedPreferences.Editor.class;
                return clz.getMethod("apply");
            } catch (NoSuchMethodException e) {

            }

            return null;
        }

        /**
         * 如果找到则使用apply执行，否则使用commit
         *
         * @param editor
         */
        public static void apply(SharedPreferences.Editor editor) {
            try {
                // apply queues the disk write asynchronously. If the method is missing or invoking
                // it fails, control falls through to commit, which writes synchronously.
                if (sApplyMethod != null) {
                    sApplyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {

            }

            editor.commit();
        }
    }
}
