/*
 * Static helpers over one private preferences file, "yiba_free_analytics". get and put choose the
 * typed getter or setter from the runtime type of the default or value. Writes from clear, put and
 * remove end in SharedPreferencesCompat.apply, which uses the editor's apply when found and commit
 * otherwise. putAppendStr and putList2Str build comma-terminated strings from a series of get and
 * put calls.
 */
package www.yiba.com.wifisdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

public class SPUtil
{



    /**
     *
     * 保存在手机里面的文件名
     */
    private static String FILE_NAME = "yiba_free_analytics";



    private SPUtil()
    {
        /* cannot be instantiated */
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static void clear(Context context)
    {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        // Removes every key in this file.
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * 查询某个key是否存在
     *
     * @param context
     * @param key
     */
    public static boolean contains(Context context, String key)
    {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        return sp.contains(key);
    }

    public static synchronized Object get(Context context, String key, Object defaultObject)
    {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);

        // The default's type picks the getter; a null or other-typed default returns null without
        // reading. A stored value whose type differs from the default's makes the typed getter
        // throw ClassCastException.
        if (defaultObject instanceof String)
        {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer)
        {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean)
        {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float)
        {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long)
        {
            return sp.getLong(key, (Long) defaultObject);
        }

        return null;
    }

    /**
     * Retrive all values from the preferences.
     *
     * @param context
     */
    public static Map<String, ?> getAll(Context context)
    {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        return sp.getAll();
    }


    public static synchronized void put(Context context, String key, Object object)
    {

        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        // A null value matches none of the checks and fails at toString below. Types other than
        // the five listed are stored as their toString text and read back only with a String
        // default.
        if (object instanceof String)
        {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer)
        {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean)
        {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float)
        {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long)
        {
            editor.putLong(key, (Long) object);
        } else
        {
            editor.putString(key, object.toString());
        }

        // apply updates the in-memory values at once, so a following get sees the write before it
        // reaches disk.
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * 在某个key的值续加入输入值,
     * @param context
     * @param key
     * @param inStr
     */
    public static void putAppendStr(Context context, String key, String inStr)
    {
        // Each call adds the input plus a trailing comma: starting from "", appending "a" then "b"
        // gives "a,b,".
        String str = (String)get(context,key,"");
        str = new StringBuffer(str).append(inStr).append(",").toString();
        put(context,key,str);
    }


    public static void putList2Str(Context context, String key, List inList)
    {
        // The key is reset to "" first, so the list replaces any earlier value, and an empty list
        // leaves "". Each element is cast to String and written in its own put.
        put(context,key,"");
        for (int i = 0; i <inList.size(); i++)
        {
            String value = (String) inList.get(i);
            putAppendStr(context,key,value);
        }
    }

    /**
     * Remove a key-value pair from the file
     *
     * @param context
     * @param key
     */
    public static void remove(Context context, String key)
    {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * 创建一个解决SharedPreferencesCompat.apply方法的一个兼容类
     *
     *
     */
    private static class SharedPreferencesCompat
    {

        /**
         * Resolved once when the class loads; null means the editor class has no apply method.
         */
        private final static Method sApplyMethod = findApplyMethod();

        @SuppressWarnings(
                {"unchecked", "rawtypes"})
        private static Method findApplyMethod()
        {

            try
            {
                Class clz = SharedPreferences.Editor.class;
                return clz.getMethod("apply");
            } catch (NoSuchMethodException e)
            {
            }

            return null;
        }

        public static void apply(SharedPreferences.Editor editor)
        {
            try
            {
                // Falls back to commit when apply is absent or its reflective call throws one of
                // the caught exceptions.
                if (sApplyMethod != null)
                {
                    sApplyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException e)
            {
            } catch (IllegalAccessException e)
            {
            } catch (InvocationTargetException e)
            {
            }
            editor.commit();
        }
    }

}
