/*
 * Calls public methods by name through reflection and uses this to read the advertising ID without
 * a compile-time dependency on the identifier client class. getAdvertisingId calls the static
 * getAdvertisingIdInfo(Context) on that class and then getId on the result. It returns null on any
 * Throwable, including a missing class.
 */
package www.yiba.com.wifimap.util;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;

public class ReflectionUtil {

    private static Object getAdvertisingIdInfo(Context context)
            throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class<?>[] types = new Class[]{Context.class};
        Object[] args = new Object[]{context};
        return invokeStaticMethod("com.google.android.gms.ads.identifier.AdvertisingIdClient", "getAdvertisingIdInfo", types, args);
    }

    public static String getAdvertisingId(Context context) {
        try {
            Object advertisingInfo = getAdvertisingIdInfo(context);
            // A null parameter type array makes getMethod look for the no-argument getId, and args
            // stays an empty array.
            return (String) invokeMethod(advertisingInfo, "getId", null);
        } catch (Throwable th) {
            return null;
        }
    }

    public static Object invokeMethod(Object cl, String funcName, Class<?>[] classes, Object... args)
            throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        return invokeMethodOn(cl.getClass(), funcName, cl, classes, args);
    }

    public static Object invokeMethodOn(Class<?> cls, String funcName, Object on, Class<?>[] classes, Object... args)
            throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // getMethod finds only public methods, including inherited ones; on is null for static
        // calls.
        return cls.getMethod(funcName, classes).invoke(on, args);
    }

    public static Object invokeStaticMethod(String className, String funcName, Class<?>[] classes, Object... args)
            throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        return invokeMethodOn(Class.forName(className), funcName, null, classes, args);
    }
}
