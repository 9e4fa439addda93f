/*
 * Resolves a cache directory path and writes bytes or UTF-8 text to files. getTempDirPath prefers
 * the app's external cache dir and falls back to the internal one, creating the dir and prefix
 * subfolders through getCacheDir. The save methods print I/O errors and return false instead of
 * throwing.
 */
package com.braterix.wifi.sdk.lib.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件工具
 */

public class FileUtils {
    private static final String TAG = "FileUtil";
    private final static String TEMP_DIR = "ad";

    /**
     * Returns the folder's absolute path with a trailing separator when the folder exists or
     * mkdirs succeeds. If creation fails, rst is returned unchanged, which lets callers detect the
     * failure. static synchronized, so calls run one at a time on the class.
     */
    private static synchronized String getCacheDir(String rst, File folder) {
        if (!folder.exists()) {
            if (folder.mkdirs()) {
                rst = folder.getAbsolutePath() + File.separator;
            }
        } else {
            rst = folder.getAbsolutePath() + File.separator;
        }

        return rst;
    }

    public static String getTempDirPath(Context ctx, String dir, String prefix) {
        String dirstr = "";
        // External storage is skipped only when it is both not mounted and removable; otherwise
        // the external cache dir is tried. For dir ad and prefix img, the result is the cache dir
        // path followed by ad, img and a trailing separator.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                && Environment.isExternalStorageRemovable()) {
            // 外部存储不可用使用内部存储
        } else {
            File storageDir = ctx.getExternalCacheDir();
            if (storageDir != null) {
                File dappath = new File(storageDir.getPath() + File.separator + dir + File.separator + prefix);
                dirstr = getCacheDir("", dappath);
            }

        }
        // An empty result means external storage was skipped, had no cache dir, or the folder
        // could not be created, so the internal cache dir is tried next. If that also fails, the
        // empty string is returned.
        if (TextUtils.isEmpty(dirstr)) {
            File dappath = new File(ctx.getCacheDir().getPath() + File.separator + dir + File.separator + prefix);
            dirstr = getCacheDir(dirstr, dappath);
            //使用内部存储的目录
        }
        return dirstr;
    }

    /**
     * Writes the whole buffer, replacing any existing file, and returns true only when both the
     * write and the close succeed. The file is also registered with deleteOnExit, so it is removed
     * when the JVM exits normally.
     */
    public static boolean saveStreamFile(ByteArrayOutputStream out, String path) {
        File file = new File(path);
        file.deleteOnExit();
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(out.toByteArray());
            fos.close();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Null or empty text returns false without creating a file. Otherwise the text is encoded as
     * UTF-8 and written through saveStreamFile, whose result is returned.
     */
    public static boolean saveStringFile(String jsonStr,String path) {
        if(!TextUtils.isEmpty(jsonStr)){
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                baos.write(jsonStr.getBytes("UTF-8"));
                return saveStreamFile(baos, path);

            } catch (IOException e) {
                e.printStackTrace();
            }finally {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        return false;
    }
}
