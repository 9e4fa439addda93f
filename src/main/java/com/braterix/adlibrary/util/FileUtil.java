/*
 * Provides file helpers for the ad library: cache directory resolution, ad file storage with a
 * keep-newest limit, raw byte reads, Java object serialization to internal cache, and
 * fire-and-forget appends to files in external cache. Ad files live under <cache>/ad/<position>/,
 * where saveAdFile writes and then calls trimAdFiles to delete the oldest beyond max. The static
 * synchronized methods share the class lock, so object reads, writes and deletes in internal cache
 * don't interleave with each other or with ad file saves.
 */
package com.braterix.adlibrary.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileUtil {

    public static String getCacheDirPath(Context content, String type, String name) {
        if (content == null) {
            return "";
        }
        String filePath = "";
        // External cache is used when storage is mounted or not removable; e.g. type "ad" and name
        // "5" give <external cache>/ad/5/ with a trailing separator.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)
                || !Environment.isExternalStorageRemovable()) {
            File extCacheDir = content.getExternalCacheDir();
            if (extCacheDir != null) {
                File file = new File(extCacheDir.getPath() + File.separator
                        + type + File.separator + name);
                filePath = ensureDirPath(filePath, file);
            }
        }

        // Falls back to internal cache when external is unusable or its directory couldn't be
        // created; if that also fails the result is empty.
        if (TextUtils.isEmpty(filePath)) {
            File cacheDir = content.getCacheDir();
            File file = new File(cacheDir.getPath() + File.separator + type
                    + File.separator + name);
            filePath = ensureDirPath(filePath, file);
        }
        AdLog.log("FileUtil", "file dir:" + filePath);
        return filePath;
    }

    public static synchronized boolean deleteCacheFile(Context context,
                                                       String filename) {
        File file = new File(context.getCacheDir(), filename);
        // Looks only in internal cache; true only when the file existed and was deleted.
        return file.exists() && file.delete();
    }


    public static void appendToExternalFile(final Context context, final String filename, final String content) {
        // Each call gets its own thread, so the order of appends from separate calls is not fixed.
        ExecutorService executor =  Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    File externalCacheDir = context.getExternalCacheDir();
                    // With no external cache the content is dropped silently; every Throwable
                    // below is also swallowed.
                    if (externalCacheDir == null || !externalCacheDir.exists()) {
                        return;
                    }

                    File file = new File(externalCacheDir, filename);
                    FileWriter fw = null;
                    try {
                        // true opens in append mode, keeping earlier content.
                        fw = new FileWriter(file, true);
                        fw.write(content);
                        fw.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            if (fw != null) {
                                fw.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }catch (Throwable throwable) {
                }
            }
        });
        executor.shutdown();
    }


    private static synchronized String ensureDirPath(String filePath, File file) {
        // Returns the incoming filePath unchanged when the directory is missing and mkdirs fails,
        // otherwise the absolute path plus a separator.
        if (!file.exists()) {
            if (file.mkdirs()) {
                filePath = file.getAbsolutePath() + File.separator;
                AdLog.log("FileUtil", "make file dir:" + filePath);
            }
        } else {
            filePath = file.getAbsolutePath() + File.separator;
        }
        return filePath;
    }


    public static synchronized File saveAdFile(Context context, String fileName,
                                               byte[] data, String position, int max) {
        // A null or empty position returns null before touching disk.
        if (TextUtils.isEmpty(position)) return null;
        File adParsentFile = new File(FileUtil.getCacheDirPath(context, "ad",
                position) + File.separator + fileName);
        if (!adParsentFile.exists()) {
            try {
                adParsentFile.createNewFile();
            } catch (Exception e11) {
                AdLog.log("-----1", "e11=" + e11);
            }
        }

        FileOutputStream fos = null;
        try {
            // Opens without append, so an existing file of that name is overwritten.
            fos = new FileOutputStream(adParsentFile);
            fos.write(data);
        } catch (Exception e12) {
            AdLog.log("-----1", "e12=" + e12);
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e13) {
                AdLog.log("-----1", "e13=" + e13);
            }
        }
        // Write errors are only logged; trimming still runs and the File is returned either way.
        // With max 0 the new file is deleted too.
        trimAdFiles(context, position, max);
        return adParsentFile;
    }

    public static byte[] readFileBytes(File parsentFile) {
        // Returns null for a missing path or a directory, and also when the file can't be opened.
        if (parsentFile.exists() && !parsentFile.isDirectory()) {
            byte[] bytes = null;
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(parsentFile);
                // The buffer size comes from available() and is filled by a single read call.
                bytes = new byte[fis.available()];
                fis.read(bytes);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fis != null) {
                        fis.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return bytes;
        }
        return null;
    }

    /**
     * @param position 保留最新的max个文件
     * @param max
     */
    public static void trimAdFiles(Context context, String position, int max) {
        // Resolving the path also creates the directory if needed; an empty path fails isDirectory
        // and nothing is trimmed.
        File dirFile = new File(FileUtil.getCacheDirPath(context, "ad", position));
        if (dirFile.isDirectory()) {
            File[] files = dirFile.listFiles();
            if (files.length == 0) {
                return;
            }
            // Sorted oldest first, so the first length - max entries go: 7 files with max 5 delete
            // the two oldest, and max at or above length deletes none.
            Arrays.sort(files, new FileTimeComparator());
            for (int i = 0; i < files.length - max; i++) {
                files[i].delete();
            }
        }
    }

    /**
     * Orders files by last-modified time, oldest first.
     */
    private static class FileTimeComparator implements Comparator {
        public int compareByModified(File file1, File file2) {
            long mt1 = file1.lastModified();
            long mt2 = file2.lastModified();

            if (mt1 < mt2)
                return -1;
            else if (mt1 > mt2)
                return 1;
            return 0;
        }

        @Override
        public int compare(Object obj1, Object obj2) {
            return compareByModified((File) obj1, (File) obj2);
        }
    }

    public static synchronized void writeObjectToCache(Context context, String fileName, Object downNumListBean) {
        File file = new File(context.getCacheDir(), fileName);
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(file));
            // The object must be Serializable; a write failure is printed and not rethrown.
            out.writeObject(downNumListBean);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null)
                    out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static synchronized Object readObjectFromCache(Context context, String fileName) {
        File file = new File(context.getCacheDir(), fileName);
        // Returns null when the file is missing or when any read or class-resolution error occurs.
        if (!file.exists()) {
            return null;
        }

        Object resultBean = null;
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(file));
            resultBean = in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null)
                    in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return resultBean;
    }

    public static void logAdTraceTime(Context context, int adPosition, long time) {
        // Appends one line with the time formatted by Date.toString and the position to
        // ad-trace.txt.
        FileUtil.appendToExternalFile(context, "ad-trace.txt", "ad trace time: " + new Date(time).toString() + "----adposition: " + adPosition + "\n");
    }
}
