/*
 * Shows a remote image in an ImageView, backed by a disk cache in the app's files directory. A
 * public load call stores the view (weakly) and the callback in static fields, reloads the
 * url-to-filename map from disk, and then takes one of two paths: it sets a fresh cached file
 * directly, or it starts an AsyncTask download. Each cached file name begins with its save time in
 * milliseconds followed by "__", and that prefix is how entries expire after RELOAD_TIME. A
 * successful download records the new name in the map and writes the whole map back to disk. All
 * calls share this one static state.
 */
package com.braterix.wifi.sdk.lib.util;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.widget.ImageView;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HttpsURLConnection;

import www.yiba.com.analytics.http.HttpResult;
import www.yiba.com.analytics.http.ResponseType;
import www.yiba.com.analytics.http.ServerBase;

/**
 * des:加载本地图片-->缓存-->加载网络图片-->加载成功存储本地-->更新缓存信息
 */
public class ImageLoadUtil {

    /**
     * Held weakly so a pending download does not keep the view alive. Both this field and the
     * callback are read again when a download finishes, so whichever caller registered last
     * receives that result.
     */
    private static WeakReference<ImageView> imageRef;
    private static OnImageLoadCallback onImageLoadCallback;
    /**
     * Clears only the callback. imageRef is left as is, and its weak reference still lets the view
     * be collected.
     */
    public static void realse(){
        onImageLoadCallback = null;
    }

    /**
     * The cache-hit path sets the image and fires the callback synchronously on the calling
     * thread, so call this where view changes are allowed.
     */
    public static void loadImageWithUrl(ImageView imageView, String url, OnImageLoadCallback imageLoadCallback) {
        onImageLoadCallback = imageLoadCallback;
        imageRef = new WeakReference<>(imageView);
        loadImageWithUrl(url);
    }

    /**
     * Maps an image url to its cached file name (save time, "__", last url segment). initFirst
     * replaces this map from disk on every load.
     */
    private static ConcurrentHashMap<String, String> cacheImgUrl = new ConcurrentHashMap<>();
    private static String imageDir;
    private static final String cacheMapFile = "hashMap.obj";
    private static final String FILE_NAME_SEPRATE = "__";

    //缓存图片重新加载时间
    private static long RELOAD_TIME = 1000 * 60 * 60 * 2l;

    /**
     * Runs on each load, so the in-memory map restarts from the last saved file. Changes made in
     * memory after the last saveHashMap do not survive the next call.
     */
    private static void initFirst(Context context) {
        imageDir = context.getFilesDir().getAbsolutePath();
        cacheImgUrl = getHashMapFromLocal(imageDir + "/" + cacheMapFile); //初始化加载文件
    }

    /**
     * Any failure, such as a missing file on first use or content that cannot be read as a map, is
     * swallowed and yields an empty map, so the cache starts empty instead of failing.
     */
    private static ConcurrentHashMap<String, String> getHashMapFromLocal(String filePath) {
        ConcurrentHashMap<String, String> hashMap = new ConcurrentHashMap<>();
        FileInputStream fis = null;
        try {
            File file = new File(filePath);
            fis = new FileInputStream(file);
            ObjectInputStream ois = new ObjectInputStream(fis);
            hashMap = (ConcurrentHashMap) ois.readObject();
            ois.close();
            fis.close();
        } catch (Exception e) {
        } finally {
            // Closes again here to cover an exception thrown before the close calls in the try
            // block.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }
        return hashMap;
    }

    /**
     * Overwrites the whole file; a failed write is only logged and the older file stays.
     */
    private static void saveHashMap(ConcurrentHashMap<String, String> cacheImg) {
        File file = null;
        FileOutputStream fos = null;
        try {
            // imageDir is set only by initFirst, so this depends on a load having run first.
            file = new File(imageDir + "/" + cacheMapFile);
            fos = new FileOutputStream(file);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(cacheImg);
            oos.flush();
            oos.close();
            fos.close();
        } catch (Exception e) {
            LogUtil.e("AdBusiness ImageLoadUtil save cache map failed: " + e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Returns silently when the view has been collected. An empty url does nothing and fires no
     * callback.
     */
    private static void loadImageWithUrl(String url) {
        ImageView imageView = imageRef.get();
        if (null == imageView || null == imageView.getContext()) {
            return;
        }
        initFirst(imageView.getContext().getApplicationContext());
        if (!TextUtils.isEmpty(url)) {
            boolean do_cache_load = false;
            boolean is_cache = cacheImgUrl.containsKey(url);
            // For a url ending "img/a/logo.png" this gives "logo.png". A url with no "/" is used
            // whole, because lastIndexOf returns -1 and the substring starts at 0.
            String imageName = url.substring(url.lastIndexOf("/") + 1);
            if (is_cache) { //是否缓存有记录
                String cacheImageName = cacheImgUrl.get(url);
                // On a fresh hit the file is shown straight from imageDir and the callback fires
                // at once, with no network call.
                if (!isFileCacheReload(cacheImageName)) {  //缓存没失效
                    do_cache_load = true;
                    LogUtil.e("AdBusiness ImageLoadUtil local gift box visible");
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    imageView.setImageURI(Uri.fromFile(new File(imageDir + "/" + cacheImageName)));
                    LogUtil.e("AdBusiness gift box show load local icon");
                    if(null != onImageLoadCallback){
                        onImageLoadCallback.onImageLoadFinish();
                    }
                } else { //缓存失效
                    // Drops the expired entry from memory and deletes its file here, since
                    // clearFailedLocalCache no longer sees the entry.
                    cacheImgUrl.remove(url);
                    new File(imageDir + "/" + cacheImageName).delete();
                }
            }
            // Reached on a miss or after an expired entry was dropped; the download then runs
            // asynchronously.
            if (!do_cache_load) { //缓存不执行加载(网络请求)
                loadImage(url, imageName);
            }
        }
    }

    /**
     * Parses the text before the last "__" as the save time. With the name 5000__logo.png,
     * firstTime is 5000, and the entry expires once now minus 5000 exceeds RELOAD_TIME
     * (1000*60*60*2 = 7,200,000 ms, two hours). Exactly two hours still counts as fresh, because
     * the test is strictly greater.
     */
    private static boolean isFileCacheReload(String cacheImageName) {
        long firstTime = Long.parseLong(cacheImageName.substring(0, cacheImageName.lastIndexOf(FILE_NAME_SEPRATE)));
        long nowTimeLong = System.currentTimeMillis();
        boolean reload = false;
        long time = nowTimeLong - firstTime;//两个的时间差
        if (time > RELOAD_TIME) {
            reload = true;
        }
        return reload;
    }

    /**
     * The download runs on AsyncTask's worker thread, and the result is applied on the main thread
     * in onPostExecute.
     */
    private static void loadImage(final String url, final String imageName) {
        new AsyncTask<Void, String, String>() {

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected String doInBackground(Void... params) {
                long nowTimeLong = System.currentTimeMillis();
                // The new name carries the current time so isFileCacheReload can later measure its
                // age. Two downloads of the same url therefore get different names.
                String imageFullName = nowTimeLong + FILE_NAME_SEPRATE + imageName;
                //下载之前删除失败的图片缓存
                clearFailedLocalCache();
                String savePath = imageDir + "/" + imageFullName;
                HttpResult httpResult = downloadFile(url, savePath);
                boolean success = false;
                // Success needs an OK result and a non-empty body, so an empty download counts as
                // a failure and null is returned.
                if (httpResult.getResponseType() == ResponseType.OK && !TextUtils.isEmpty(httpResult.getBody())) {
                    success = true;
                }
                return success ? imageFullName : null;
            }

            @Override
            protected void onPostExecute(String s) {
                // A null from doInBackground lands in the else branch and leads to
                // onImageLoadFailed.
                if (!TextUtils.isEmpty(s)) {
                    // The put comes before saveHashMap so the new entry is written to disk. The
                    // map save and the callback happen even if the view was collected meanwhile.
                    cacheImgUrl.put(url, s);
                    Uri uri = Uri.fromFile(new File(imageDir + "/" + s));
                    LogUtil.e("AdBusiness ImageLoadUtil server load gift box visible");
                    ImageView imageView = imageRef.get();
                    if (null != imageView) {
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        imageView.setImageURI(uri);
                    }
                    if(null != onImageLoadCallback){
                        onImageLoadCallback.onImageLoadFinish();
                    }
                    // Writes the whole map synchronously on the main thread.
                    saveHashMap(cacheImgUrl);
                } else {
                    if(null != onImageLoadCallback){
                        onImageLoadCallback.onImageLoadFailed();
                    }
                }
            }

        }.execute();
    }

    /**
     * 清理无效缓存
     */
    private static void clearFailedLocalCache() {
        // ConcurrentHashMap iterators are weakly consistent and support remove, so pruning here on
        // the worker thread does not throw ConcurrentModificationException while the main thread
        // may put entries.
        Iterator<String> keys = cacheImgUrl.keySet().iterator();
        while (keys.hasNext()) {
            String url = keys.next();
            String filePath = cacheImgUrl.get(url);
            if (isFileCacheReload(filePath)) {
                // The stale file is removed from disk right away.
                new File(imageDir + "/" + filePath).delete();
                keys.remove();
            }
        }
    }

    /**
     * 下载文件
     *
     * @param urlString 文件网络路径
     * @param savePath  本地存储路径
     * @return 下载结果
     */
    private static HttpResult downloadFile(String urlString, String savePath) {
        // The result type is OK only after HTTP 200, a full read and a successful saveStreamFile.
        // It is FAIL for any other status or a failed save, and TIMEOUT for any exception,
        // including a malformed url or an I/O error, not only timeouts.
        HttpResult httpResult = new HttpResult();
        // The url is passed through ServerBase.url first, and the https checks below use the
        // returned string.
        urlString = ServerBase.url(urlString);
        URLConnection conn = null;
        InputStream inputStream = null;
        ByteArrayOutputStream outStream = null;
        try {
            URL url = new URL(urlString);
            // A case-insensitive scheme test picks the HttpsURLConnection cast; otherwise the two
            // branches run the same steps. Each connection is wrapped by
            // FirebasePerfUrlConnection.instrument for performance monitoring.
            if (urlString.toLowerCase().startsWith("https")) {
                conn = (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                ((HttpsURLConnection) conn).setRequestMethod("GET");
                // 25 s applies to both connect and read.
                conn.setReadTimeout(25 * 1000);
                conn.setConnectTimeout(25 * 1000);
                conn.setRequestProperty("accept", "*/*");
                conn.setRequestProperty("connection", "Keep-Alive");
                if (Build.VERSION.SDK_INT > 13) {
                    conn.setRequestProperty("Connection", "close");
                }
                int responseCode = ((HttpsURLConnection) conn).getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    inputStream = conn.getInputStream();
                    // The whole body is buffered in memory before it is written to savePath.
                    outStream = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int len = -1;
                    while ((len = inputStream.read(buffer)) != -1) {
                        outStream.write(buffer, 0, len);
                    }
                    outStream.flush();
                    httpResult.setResponseType(ResponseType.OK);
                    boolean isSaveFileSuccess = FileUtils.saveStreamFile(outStream, savePath);
                    if (isSaveFileSuccess) {
                        // The body is the downloaded bytes decoded with the platform charset;
                        // loadImage only checks whether it is empty.
                        httpResult.setBody(outStream.toString());
                    } else {
                        httpResult.setResponseType(ResponseType.FAIL);
                        httpResult.setBody("");
                    }
                } else {
                    httpResult.setResponseType(ResponseType.FAIL);
                    httpResult.setBody("");
                }
            } else {  //http
                conn = (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                ((HttpURLConnection) conn).setRequestMethod("GET");
                conn.setReadTimeout(25 * 1000);
                conn.setConnectTimeout(25 * 1000);
                conn.setRequestProperty("accept", "*/*");
                conn.setRequestProperty("connection", "Keep-Alive");
                if (Build.VERSION.SDK_INT > 13) {
                    conn.setRequestProperty("Connection", "close");
                }
                int responseCode = ((HttpURLConnection) conn).getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    inputStream = conn.getInputStream();
                    outStream = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int len = -1;
                    while ((len = inputStream.read(buffer)) != -1) {
                        outStream.write(buffer, 0, len);
                    }
                    outStream.flush();
                    httpResult.setResponseType(ResponseType.OK);
                    boolean isSaveFileSuccess = FileUtils.saveStreamFile(outStream, savePath);
                    if (isSaveFileSuccess) {
                        httpResult.setBody(outStream.toString());
                    } else {
                        httpResult.setResponseType(ResponseType.FAIL);
                        httpResult.setBody("");
                    }
                } else {
                    httpResult.setResponseType(ResponseType.FAIL);
                    httpResult.setBody("");
                }
            }
        } catch (Exception e) {
            httpResult.setResponseType(ResponseType.TIMEOUT);
            httpResult.setBody("");
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
                inputStream = null;
            }
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                }
                outStream = null;
            }
            if (conn != null) {
                // Repeats the scheme test to choose the cast for disconnect.
                if (urlString.toLowerCase().startsWith("https")) {
                    ((HttpsURLConnection) conn).disconnect();
                } else {
                    ((HttpURLConnection) conn).disconnect();
                }
                conn = null;
            }
        }
        return httpResult;
    }

    /**
     * onImageLoadFinish fires after a cache hit or a successful download; onImageLoadFailed fires
     * only after a failed download.
     */
    public interface OnImageLoadCallback {
        void onImageLoadFailed();
        void onImageLoadFinish();
    }
}
