/*
 * Static bridge to a native library named "wifisafe", loaded by the static block when the class is
 * first used. Every method except getSoFile is a native entry point whose behaviour lives in that
 * library. Results come back as plain Objects, so callers hold them without compile-time types.
 * getSoFile keeps a private copy of the library file in the app's "jniLibs" directory.
 */
package www.yiba.com.wifisdk.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class ObjectUtils {
    static {
        // If the library cannot be loaded, loadLibrary throws UnsatisfiedLinkError, so class
        // initialisation and the first use of any member here fail.
        System.loadLibrary("wifisafe");
    }

    public ObjectUtils() {
    }

    public static native void device(Context context);

    public static native void event(Context context, String event);

    public static native void loginWifi(Context context, boolean login);

    public static native void updateView(Context context, Object view);

    public static native Object newLocalNotification(Context context);

    public static native Object getShareManagerFragment(Context context);

    public static native Object getWifiSettingFragment(Context context);

    public static native Object getWifiFragment(Context context);

    public static native Object getCommonServiceUitl(Context context);

    public static native void spPut(Context context, String key, Object value);

    public static native void spRemove(Context context, String key);

    public static native Object spGet(Context context, String key, Object defaultValue);

    public static native void registerCallback(Context context, String name, Object callback);

    public static String getSoFile(Context context) {
        String filePath = null;
        // getDir creates the private directory when it is absent, so the returned path exists even
        // before any copy.
        File fileDir = context.getDir("jniLibs", Context.MODE_PRIVATE);
        filePath = fileDir.getAbsolutePath();
        File soFile = new File(filePath + "/libwifisafe.so");
        FileInputStream is = null;
        FileOutputStream fos = null;
        // The copy runs only when nothing exists at the target path, so an existing file is kept
        // as it is and never refreshed.
        if (!soFile.exists()) {
            String fileSoPath = context.getApplicationInfo().nativeLibraryDir + "/libwifisafe.so";
            File libFile = new File(fileSoPath);
            try {
                // A failure to create the empty file is only logged, because the FileOutputStream
                // below creates the file itself.
                soFile.createNewFile();
            } catch (Exception e) {
                Log.e("-----1", "e=" + e);
            }
            try {
                // Copies in 1024-byte chunks. Errors are logged and the partial copy is removed, and
                // the directory path is returned either way.
                byte[] data = new byte[1024];
                is = new FileInputStream(libFile);
                fos = new FileOutputStream(soFile);
                int n = 0;
                while ((n = is.read(data)) != -1) {
                    fos.write(data, 0, n);
                    fos.flush();
                }
            } catch (Exception e) {
                Log.e("-----1", "e=" + e);
                // Deleting the partial copy lets the next call retry, since the exists check above
                // would otherwise skip the copy.
                soFile.delete();
            } finally {
                // Each stream is closed in its own try, so a failure closing the input still lets
                // the output be closed.
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                        Log.e("-----1", "e=" + e);
                    }
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (Exception e) {
                        Log.e("-----1", "e=" + e);
                    }
                }
            }
        }
        return filePath;
    }
}
