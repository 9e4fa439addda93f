/*
 * Keeps ad configurations and ad responses for each source (ad position) in memory and in disk
 * caches, fetches them over HTTP when they are missing or stale, and downloads the video, image
 * and icon assets each ad points to. loadAd is the entry point: it takes an AdConfig from
 * adConfigMap, else from a config file younger than ten hours, else from a server request, and
 * getAdInfo then either parses a saved ad file younger than 15 minutes or requests a fresh ad.
 * Downloads run on one shared thread pool, with duplicate requests blocked by string keys in
 * adRequestSet that expire after a minute. Results are announced through AdBus.notifyChange rather
 * than returned, and request, failure and timing events go out through AdEventTask. init must run
 * before anything else because nearly every path uses adContext.
 */
package com.braterix.adlibrary;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.braterix.adlibrary.parser.JsonAdParser;
import com.braterix.adlibrary.parser.LocalAdParser;
import com.braterix.adlibrary.parser.XmlAdParser;
import com.braterix.adlibrary.model.AdConfig;
import com.braterix.adlibrary.model.AdConfigResponse;
import com.braterix.adlibrary.model.AdEvent;
import com.braterix.adlibrary.model.AdInfo;
import com.braterix.adlibrary.model.AdLocalTrace;
import com.braterix.adlibrary.model.FeedAdResponse;
import com.braterix.adlibrary.task.AdEventTask;
import com.braterix.adlibrary.util.AdBus;
import com.braterix.adlibrary.util.AdLog;
import com.braterix.adlibrary.util.AdTrace;
import com.braterix.adlibrary.util.DeviceParams;
import com.braterix.adlibrary.util.EventJsonEncoder;
import com.braterix.adlibrary.util.FileUtil;
import com.braterix.adlibrary.util.HttpHelper;
import com.braterix.adlibrary.util.NetWorkUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A process-wide singleton whose maps and static limits are read and written from the pool
 * threads, the timer threads and the caller's thread.
 */
public final class AdAssetsManager {

    private static final String TAG = "AdAssetsManager";

    /**
     * 广告有关预加载文件
     */
    private static final String AD_CONFIG_DIR = "ad_config";
    private static final String AD_FILE_DIR = "ad_file";
    private static final String AD_ASSERT_DIR = "ad_assert";
    private static final String AD_FILE = "ad.info";
    private static final String AD_CONFIG = "ad.config";
    static String VERSION;
    /**
     * 60 * 1000 = 60,000 ms; addTask's watcher thread drops a dedup key this long after
     * registering it.
     */
    private static final long TASK_EXPIRED_TIME = 60 * 1000L;
    /**
     * 15 * 60 * 1000 = 900,000 ms, the lifetime of a saved ad response file, enforced by getAdInfo
     * and deleteFileByTimer.
     */
    private static final long FILE_EXPIRED_TIME = 15 * 60 * 1000L;
    /**
     * 60 * 60 * 1000 * 10 = 36,000,000 ms, so a cached config file is discarded once it is more
     * than ten hours old.
     */
    private static final long FILE_CONFIG_EXPIRED_TIME = 60L * 60 * 1000 * 10;
    private static volatile boolean stopUpdateAd = false;
    private static boolean IS_LOAD_UN_WIFI = false;// 是否在非wifi网络下下在广告视频文件
    /**
     * Cache size limits passed to FileUtil.saveAdFile; they start at 5, 5 and 5 * 2 + 2 = 12 and
     * are raised together in downLoadAdConfig.
     */
    static int MAX_AD_CONFIG_COUNT_FILE = 5;
    static int MAX_AD_FILE_COUNT_FILE = MAX_AD_CONFIG_COUNT_FILE;// 缓存数量限制
    static int MAX_ASSERT_COUNT_FILE = MAX_AD_FILE_COUNT_FILE * 2 + 2;// 缓存视频资源、图片资源数量
    /**
     * Set before the feed config request starts and cleared in its callback, so getFeedAdConfig
     * starts no second request while one is pending.
     */
    private static boolean ALREADY_REQUEST = false;//表示信息流配置正在请求，防止同时发出多次请求引起获得多次回调
    Context adContext;
    private String userAgent;
    /**
     * Keys of in-flight work (URLs, "load_config_" plus source, "delete_source_" plus source);
     * addTask refuses a key that is already present.
     */
    private CopyOnWriteArraySet<String> adRequestSet = new CopyOnWriteArraySet<>();
    /**
     * Maps each key to the Object made when it was last added, so an expiry thread only clears the
     * registration that created it.
     */
    private final ConcurrentHashMap<String, Object> adRequestTokens = new ConcurrentHashMap<>();
    /**
     * At least six worker threads are used for config, ad and asset downloads, or one per
     * processor if there are more than six.
     */
    private static ExecutorService AD_ASSERT_THREAD_POOL = Executors.newFixedThreadPool(Math.max(6, Runtime.getRuntime().availableProcessors()), new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            return new Thread(runnable, "ad_sdk" + System.currentTimeMillis());
        }
    });
    private FeedAdResponse.FeedAdConfig feedAdConfig;

    /**
     * Source to AdConfig. Filled by loadAd and getAdFromAdConfig, and read by the parsing, saving
     * and event methods to choose a format and a channel.
     */
    ConcurrentHashMap<Integer, AdConfig> adConfigMap = new ConcurrentHashMap<>();

    private AdAssetsManager() {
    }

    public static AdAssetsManager getInstance() {
        return SingletonHolder.instance;
    }

    public static boolean isLoadUnWifi() {
        return IS_LOAD_UN_WIFI;
    }

    /**
     * 在非wifi下是否下载视频文件
     *
     * @param loadUnWifi
     */
    public static void setIsLoadUnWifi(boolean loadUnWifi) {
        IS_LOAD_UN_WIFI = loadUnWifi;
    }

    /**
     * Returns null when the file is absent, when no config is known for the source, or when the
     * first byte does not fit the configured format ('<' for xml, '{' for json). An unrecognised
     * response type also yields null. On success, the ad type and cpm are copied from the config
     * onto the parsed AdInfo.
     */
    private AdInfo readAdInfoFromFile(File file, int source) {
        AdInfo adInfo = null;

        if (file != null && file.exists()) {
            byte[] data = FileUtil.readFileBytes(file);

            if (adConfigMap.get(source) == null) {
                return null;
            }

            AdConfig adConfig = adConfigMap.get(source);
            if ("xml".equals(adConfig.getResponseType().toLowerCase())) {
                // Only a non-empty file can fail this check, so an empty file still goes on to the
                // XML parser.
                if (data != null && data.length > 0 && data[0] != '<') {
                    return null;
                }
                adInfo = new XmlAdParser(file).parseAdInfo(adConfig);
            } else if ("json".equals(adConfig.getResponseType().toLowerCase())) {
                if (data.length > 0 && data[0] != '{') {
                    return null;
                }
                adInfo = JsonAdParser.parseAdInfo(new String(data), adConfig);
            } else if ("html".equals(adConfig.getResponseType().toLowerCase())) {
                adInfo = LocalAdParser.createAdInfo(file, adConfig);
            }
            if (adInfo != null) {
                adInfo.setAdType(adConfig.getAdType());
                adInfo.setCpm(adConfig.getCpm());
            }
        }
        return adInfo;
    }

    /**
     * Returns true and registers the key if it is new, or false if the key is already registered.
     * Each successful call starts a thread that removes the key after one minute, even if
     * removeTask never runs. For example, a key added at 0 s, released at 10 s and re-added at 20
     * s gets a new token. The first watcher wakes at 60 s, finds that newer token and leaves the
     * key, and the second watcher clears it at 80 s.
     */
    private boolean addTask(final String key) {
        synchronized (adRequestSet) {
            if (adRequestSet.contains(key)) {
                AdLog.log(TAG, "download request already:" + key);
                return false;
            }
            adRequestSet.add(key);
            final Object token = new Object();
            adRequestTokens.put(key, token);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(TASK_EXPIRED_TIME);
                        synchronized (adRequestSet) {
                            if (adRequestTokens.remove(key, token)) {
                                adRequestSet.remove(key);
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
            return true;
        }
    }

    /**
     * Returns the absolute path of an asset that is already cached. Otherwise it starts a
     * background download and returns null, so callers keep the remote URL until AdBus reports the
     * local file. Null or empty URLs return null with no download.
     */
    private synchronized String checkAdAssert(final String url, String videoDirName) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        int index = url.lastIndexOf(File.separator);
        // The substring starts at the separator itself, so a URL ending in /x/b.png gives the name
        // "/b.png", and the same name is used when downLoadAdAssert saves the file.
        String fileName = url.substring(index, url.length());
        String cacheDirPath = FileUtil.getCacheDirPath(adContext, "ad", videoDirName);
        File file = new File(cacheDirPath + File.separator + fileName);
        if (file.exists()) {
            return file.getAbsolutePath();
        } else {
            downLoadAdAssert(url, videoDirName);
        }
        return null;
    }

    public String checkAdAssertFile(String url) {
        return checkAdAssert(url, AD_ASSERT_DIR);
    }

    /**
     * Moves any temporary trace for the request type into the saved trace store before deleting
     * the ad file, so recorded events outlive the ad they belong to.
     */
    private synchronized void deleteAdInfo(int source, int requestType, File file) {
        AdLocalTrace adLocalTrace = AdTrace.readTrace(adContext, requestType);
        if (adLocalTrace != null) {
            AdTrace.saveTrace(adContext, adLocalTrace);
            AdTrace.deleteTempTrace(adContext, requestType);
        }
        if (file.exists()) {
            AdLog.log(TAG, "deleteAdInfo:" + source + ",file create:" + (System.currentTimeMillis() - file.lastModified()) + " ms ago");
            file.delete();
        }
    }

    /**
     * At most one timer per source runs while its "delete_source_" key is registered. After the
     * first sleep it keeps waiting as long as the file exists and is younger than 15 minutes,
     * because saveAdToFile may have rewritten it. For example, a 5-minute timer that wakes to find
     * a file only 7 minutes old sleeps 8 minutes more. Then it releases the key and deletes the
     * file and its trace.
     */
    private void deleteFileByTimer(int source, int requestType, long time, File file) {
        final int finalSource = source;
        final File finalFile = file;
        final int finalRequestType = requestType;
        final long finalTime = time;
        if (!addTask("delete_source_" + source)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdLog.log(TAG, "deleteFileByTimer,source:" + finalSource + ",time:" + finalTime + ",threadId:" + Thread.currentThread().getId());
                    Thread.sleep(finalTime);
                    long age = System.currentTimeMillis() - finalFile.lastModified();
                    while (finalFile.exists() && age < FILE_EXPIRED_TIME) {
                        Thread.sleep(FILE_EXPIRED_TIME - age);
                        age = System.currentTimeMillis() - finalFile.lastModified();
                    }
                    removeTask("delete_source_" + finalSource);
                    AdLog.log(TAG, "deleteFileByTimer,source:" + finalSource + ",threadId:" + Thread.currentThread().getId());
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // This runs after an interruption too, so an interrupted timer deletes the file at
                // once and leaves its key to addTask's one-minute expiry.
                deleteAdInfo(finalSource, finalRequestType, finalFile);
            }
        }).start();
    }

    /**
     * Performs the GET variant of an ad request, keyed by the raw URL template so the same
     * position is not fetched twice at once. The request event is sent before the URL is filled
     * with device parameters and stripped of double quotes. The response body and headers then go
     * to downloadAdAssert and submitTrackTimeEvent.
     */
    private synchronized void downLoadAd(final String url, final int source, final int requestType) {
        if (!addTask(url)) {
            return;
        }

        AD_ASSERT_THREAD_POOL.execute(new Runnable() {
            @Override
            public void run() {
                requestAd(source, requestType);

                String rawUrl = DeviceParams.fillTemplate(url, adContext);
                AdLog.log(TAG, "downLoadAd:" + rawUrl);
                final String finalUrl = rawUrl.replaceAll("\"", "");
                HttpHelper.getInstance().doGet(finalUrl, null, new HttpHelper.ResponseCallback() {
                    @Override
                    public void onResponse(int responseCode, String message, final Map<String, List<String>> headers, byte[] data) {
                        downloadAdAssert(responseCode, data, source, requestType);
                        submitTrackTimeEvent(source, requestType, headers);
                    }
                });
                // The key is released once doGet returns, which lets the same URL be requested
                // again without waiting out the one-minute expiry.
                removeTask(url);
            }
        });
    }

    /**
     * Downloads an asset once per URL at a time. Only a 200 reply with a non-empty body is saved,
     * under dirName and within MAX_ASSERT_COUNT_FILE files. AdBus then gets the URL together with
     * the local path, so listeners can swap the remote address for the file.
     */
    private void downLoadAdAssert(final String url, final String dirName) {
        AdLog.log(TAG, "downLoadAdAssert," + url);
        int index = url.lastIndexOf(File.separator);
        final String fileName = url.substring(index, url.length());

        if (!addTask(url)) {
            return;
        }

        AD_ASSERT_THREAD_POOL.execute(new Runnable() {
            @Override
            public void run() {
                HttpHelper.getInstance().doGet(url, null, new HttpHelper.ResponseCallback() {
                    @Override
                    public void onResponse(int responseCode, String message, final Map<String, List<String>> headers, byte[] data) {
                        if (responseCode == 200) {
                            if (data != null && data.length != 0) {

                                File file = FileUtil.saveAdFile(adContext, fileName, data, dirName, MAX_ASSERT_COUNT_FILE);
                                if (file != null && file.exists()) {
                                    AdBus.getInstance().notifyChange(url, file.getAbsolutePath());
                                    AdLog.log(TAG, "downLoadAdAssert success," + url);
                                }
                            }
                        }
                    }
                });

                removeTask(url);
            }
        });

    }

    /**
     * Asks the ad center for the config of one position, guarded by the "load_config_" plus source
     * key. A successful reply both starts the ad request and writes the config file that
     * readConfigFromFileCache reads on later loads.
     */
    private void downLoadAdConfig(final int source, final int requestType) {
        AdLog.log(TAG, "downLoadAdConfig,source:" + source);

        if (!addTask("load_config_" + source)) {
            return;
        }

        AD_ASSERT_THREAD_POOL.execute(new Runnable() {

            // The body carries the package name, the position id, level 0, the device token and
            // VERSION; VERSION is whatever setVersion last stored, normally from init.
            private void postConfigRequest() {
                final JSONObject request = new JSONObject();
                try {
                    request.put("packageName", adContext.getPackageName());
                    request.put("adPositionID", source);
                    request.put("level", 0);
                    request.put("token", DeviceParams.getYibaToken(adContext));
                    request.put("version", VERSION);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-type", "application/json");
                HttpHelper.getInstance().doPost("https://api.example/aether/adCenter/askAdCenter", headers, request.toString().getBytes(), new HttpHelper.ResponseCallback() {
                    @Override
                    public void onResponse(int responseCode, String message, final Map<String, List<String>> headers, byte[] data) {
                        if (responseCode == 200) {
                            AdConfigResponse response = null;
                            try {
                                String ads = new String(data);
                                AdLog.log(TAG, ads);
                                response = EventJsonEncoder.fromJson(ads, AdConfigResponse.class);
                                // 日志中不输出 token
                                JSONObject loggedRequest = new JSONObject(request.toString());
                                loggedRequest.remove("token");
                                AdLog.log(TAG, "request:" + loggedRequest.toString());
                                AdLog.log(TAG, "responseCode:" + response.getCode());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // This checks the code inside the JSON body, which is separate from
                            // the HTTP status tested above.
                            if (response != null && response.getCode() == 200) {
                                AdLog.log(TAG, "config:" + response.getData().getManagerURL());

                                // The managerURL field holds the AdConfig itself as a JSON string,
                                // so it is decoded a second time; level, ad type and cpm come from
                                // the outer data object instead.
                                AdConfig adConfig = EventJsonEncoder.fromJson(response.getData().getManagerURL(), AdConfig.class);
                                adConfig.setLevel(response.getData().getLevel());
                                adConfig.setAdType(response.getData().getAdType());
                                adConfig.setCpm(response.getData().getCpm());

                                getAdFromAdConfig(adConfig, source, requestType);
                                // The limits are static, so they are changed under the class lock.
                                // When the number of configs reaches the limit, all three grow.
                                // For example, 5 configs with a limit of 5 give limits of 9, 9 and
                                // 9 * 2 + 2 = 20.
                                synchronized (AdAssetsManager.class) {
                                    if (adConfigMap != null
                                            && MAX_AD_CONFIG_COUNT_FILE <= adConfigMap.size()) {
                                        MAX_AD_CONFIG_COUNT_FILE = adConfigMap.size() + 4;
                                        MAX_AD_FILE_COUNT_FILE = MAX_AD_CONFIG_COUNT_FILE ;
                                        MAX_ASSERT_COUNT_FILE = MAX_AD_FILE_COUNT_FILE * 2 + 2;
                                    }
                                }
                                FileUtil.saveAdFile(adContext, AD_CONFIG + source, EventJsonEncoder.toJson(adConfig).getBytes(), AD_CONFIG_DIR, MAX_AD_CONFIG_COUNT_FILE);
                            } else {
                                // An error code in the body drops the in-memory config for this
                                // source, so the next loadAd tries the cache file or the server
                                // again.
                                AdBus.getInstance().notifyChange(0);
                                adConfigMap.remove(source);
                            }
                        } else {
                            AdBus.getInstance().notifyChange(0);
                        }
                    }
                });
            }

            @Override
            public void run() {
                postConfigRequest();
                removeTask("load_config_" + source);
            }
        });
    }

    /**
     * Handles an ad response. A 200 reply with a body is saved, parsed and announced for the
     * source, and then its assets are fetched. An empty body, 204 or any other status is reported
     * through requestAdFail.
     */
    final void downloadAdAssert(int responseCode, byte[] data, int source, int requestType) {
        AdLog.log(TAG, "downloadAdAssert");


        if (responseCode == 200) {
            if (data == null || data.length <= 0) {
                requestAdFail(source, requestType);
                return;
            }

            File file = saveAdToFile(data, source, requestType);

            AdInfo adInfo = readAdInfoFromFile(file, source);
            // The source is announced even when parsing returned null, so listeners get a callback
            // after every saved response.
            AdBus.getInstance().notifyChange(source);

            if (adInfo == null) {
                return;
            }
            // The video is fetched only when getAPNType returns 1 or the one-time permission is
            // set. That permission is cleared here, so each setIsLoadUnWifi(true) covers one
            // video, while the image and icon are always fetched.
            if ((NetWorkUtils.getAPNType(adContext) == 1 || IS_LOAD_UN_WIFI)) {// 非wifi下载视频的许可只用一次
                IS_LOAD_UN_WIFI = false;
                checkAdAssert(adInfo.getAdVideo(), AD_ASSERT_DIR);
            }
            checkAdAssert(adInfo.getAdImage(), AD_ASSERT_DIR);
            checkAdAssert(adInfo.getAdIconImage(), AD_ASSERT_DIR);

        } else if (responseCode == 204) {
            AdLog.log(TAG, "no content");
            requestAdFail(source, requestType);
        } else {
            requestAdFail(source, requestType);
        }

    }

    /**
     * Stores the config first, because downLoadAd, requestAd and saveAdToFile all look it up by
     * source. The request then goes by GET or by POST; any other request type stores the config
     * and sends nothing, and a null config does nothing.
     */
    final synchronized void getAdFromAdConfig(AdConfig adConfig, int source, int requestType) {
        AdLog.log(TAG, "getAd:" + source);
        if (adConfig == null) {
            return;
        }
        adConfigMap.put(source, adConfig);
        if ("get".equals(adConfig.getRequestType().toLowerCase())) {
            downLoadAd(adConfig.getRequestUrl(), source, requestType);
        } else if ("post".equals(adConfig.getRequestType().toLowerCase())) {
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-type", adConfig.getContentType());
            downLoadAd(adConfig.getRequestUrl(), adConfig.getRequestBody(), headers, source, requestType);
        }
    }

    /**
     * Only the first call takes effect; later calls, even with a different context, return at
     * once. It caches the WebView user agent, the SDK version and the device parameters.
     */
    public synchronized void init(Context context) {
        if (adContext != null) {
            return;
        }

        adContext = context;

        userAgent = userAgent();

        setVersion(DeviceParams.getSdkVersion(adContext));
        DeviceParams.initParams(context);
    }

    public void setVersion(String version) {
        VERSION = version;
    }

    /**
     * Clears the stop flag, then finds a config in memory, then in the cache file, and as a last
     * resort downloads it. Both config-present paths call getAdInfo with update set, so AdBus is
     * notified even when a cached ad is reused.
     */
    public void loadAd(int source, int requestType) {
        stopUpdateAd = false;
        if (adConfigMap.keySet().contains(source)) {
            getAdInfo(source, requestType, true);
        } else {
            AdConfig adConfig = readConfigFromFileCache(source);

            if (adConfig != null) {
                adConfigMap.put(source, adConfig);
                getAdInfo(source, requestType, true);
            } else {
                downLoadAdConfig(source, requestType);
            }
        }
    }

    /**
     * Returns null when the file is missing or more than ten hours old; a stale file is deleted
     * here, so the next load fetches a new config.
     */
    private AdConfig readConfigFromFileCache(int source) {
        String dirPath = FileUtil.getCacheDirPath(adContext, "ad", AD_CONFIG_DIR);
        File file = new File(dirPath + File.separator + AD_CONFIG + source);
        if (!file.exists()) {
            return null;
        }
        if (System.currentTimeMillis() - file.lastModified() > FILE_CONFIG_EXPIRED_TIME) {
            file.delete();
            AdLog.log(TAG, "delete adConfig ,adPosition:" + source);
            return null;
        }
        byte[] data = FileUtil.readFileBytes(file);
        return EventJsonEncoder.fromJson(new String(data), AdConfig.class);
    }

    /**
     * The public variant never notifies AdBus for a cached ad; callers read the return value,
     * which is null while a new ad is still being fetched.
     */
    public AdInfo getAdInfo(int source, int requestType) {
        return getAdInfo(source, requestType, false);
    }

    /**
     * A saved ad older than 15 minutes is deleted. A younger one gets a deletion timer for the
     * time left, so a file 4 minutes old is timed for 11 more. A readable file then has each asset
     * URL replaced by its local path when cached, while the uncached ones start downloading. A
     * missing or unreadable file starts a new ad request instead.
     */
    private AdInfo getAdInfo(final int source, final int requestType, boolean isUpdate) {
        AdLog.log(TAG, "getAdInfo:" + source);
        final String path = FileUtil.getCacheDirPath(adContext, "ad", AD_FILE_DIR) + File.separator + "ad.info" + source;
        File file = new File(path);

        // 当文件超过一定时间未更新删除文件并删除事件缓存相关记录，超过一定时间更新广告位置，未超过一定时间设置定时删除
        if (file.exists()) {
            long time = System.currentTimeMillis() - file.lastModified();
            if (time > FILE_EXPIRED_TIME) {
                deleteAdInfo(source, requestType, file);
                AdLog.log(TAG, "getAdInfo:删除广告信息");
            } else {
                deleteFileByTimer(source, requestType, FILE_EXPIRED_TIME - time, file);
            }
        }

        AdInfo adInfo = null;
        AdConfig config = adConfigMap.get(source);
        if (file.exists() && config != null) {
            // 读取广告信息
            adInfo = readAdInfoFromFile(file, source);
            if (adInfo != null) {
                AdLog.log(TAG, adInfo.getAdDesc() + "," + adInfo.getAdBtnText() + "," + adInfo.getAdRating() + "," + adInfo.getAdIconImage());
                String adVideo = checkAdAssert(adInfo.getAdVideo(), AD_ASSERT_DIR);
                if (adVideo != null) {
                    adInfo.setAdVideo(adVideo);
                }
                String adImage = checkAdAssert(adInfo.getAdImage(), AD_ASSERT_DIR);
                if (adImage != null) {
                    adInfo.setAdImage(adImage);
                }
                String adIconImage = checkAdAssert(adInfo.getAdIconImage(), AD_ASSERT_DIR);
                if (adIconImage != null) {
                    adInfo.setAdIconImage(adIconImage);
                }

                if (isUpdate) {
                    AdBus.getInstance().notifyChange(source);
                }

            } else {
                getAdFromAdConfig(adConfigMap.get(source), source, requestType);
            }

        } else {
            getAdFromAdConfig(adConfigMap.get(source), source, requestType);
        }

        if (adInfo != null) {
            AdLog.log(TAG, "adType:" + adInfo.getAdType() + ",adCpm" + adInfo.getCpm());
        }
        return adInfo;
    }

    /**
     * Performs the POST variant of an ad request. Device parameters are filled into the body, not
     * the URL, and the URL is used as given for both the dedup key and the request.
     */
    private void downLoadAd(final String url, final String body, final HashMap<String, String> headers, final int source, final int requestType) {
        AdLog.log(TAG, "downLoadAd," + url + "\n" + body);

        if (!addTask(url)) {
            return;
        }

        AD_ASSERT_THREAD_POOL.execute(new Runnable() {
            @Override
            public void run() {
                String filledBody = DeviceParams.fillTemplate(body, adContext);
                requestAd(source, requestType);

                HttpHelper.getInstance().doPost(url, headers, filledBody.getBytes(), new HttpHelper.ResponseCallback() {
                    @Override
                    public void onResponse(int responseCode, String message, Map<String, List<String>> headers, byte[] data) {
                        downloadAdAssert(responseCode, data, source, requestType);
                        submitTrackTimeEvent(source, requestType, headers);
                    }
                });
                removeTask(url);
            }
        });
    }

    /**
     * Deletes the saved ad without notifying listeners.
     */
    public void deleteAdInf(int source, int requestType) {
        deleteAdInfo(source, requestType, false);
    }

    /**
     * Removes only the response file. Unlike the private overload it leaves the trace records
     * alone, and it notifies listeners for the source when asked.
     */
    public void deleteAdInfo(int source, int requestType, boolean bNotify) {
        final String path = FileUtil.getCacheDirPath(adContext, "ad", AD_FILE_DIR) + File.separator + "ad.info" + source;
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
        if (bNotify) {
            AdBus.getInstance().notifyChange(source);
        }
    }

    /**
     * The token stays in adRequestTokens, so the expiry thread later removes it along with the
     * already-absent key, unless addTask has issued a newer token by then.
     */
    final void removeTask(String url) {
        synchronized (adRequestSet) {
            adRequestSet.remove(url);
        }
    }

    /**
     * Sends a "request" event only when a config is known; the channel id is taken from the
     * config's request URL.
     */
    final void requestAd(int source, int requestType) {
        if (!adConfigMap.containsKey(source)) {
            return;
        }

        AdConfig adConfig = adConfigMap.get(source);
        String channelId = DeviceParams.resolveParametersPackage(adConfig.getRequestUrl());
        AdEvent adEvent = AdEventFactory.createAdEvent(adContext, channelId, adConfig.getAdResource(), adConfig.getAdType(), source, requestType,
                "request", 0, 0);

        AdEventTask.getInstance(adContext).uploadYibaEvent(adEvent);
    }

    /**
     * Notifies AdBus with 0 whether or not a config exists; with a config it also sends an
     * "unresp" event and records the failure time for the source.
     */
    private void requestAdFail(int source, int requestType) {
        AdBus.getInstance().notifyChange(0);
        if (!adConfigMap.containsKey(source)) {
            return;
        }

        AdConfig adConfig = adConfigMap.get(source);
        String channelId = DeviceParams.resolveParametersPackage(adConfig.getRequestUrl());
        AdEvent adEvent = AdEventFactory.createAdEvent(adContext, channelId, adConfig.getAdResource(), adConfig.getAdType(), source, requestType,
                "unresp", 0, 0);
        AdEventTask.getInstance(adContext).uploadYibaEvent(adEvent);

        FileUtil.logAdTraceTime(adContext, source, System.currentTimeMillis());
    }

    /**
     * The deletion timer is scheduled before any check, so even a rejected response still leads to
     * the deletion of the existing file at this path. When the body is empty, no config is known
     * or the first byte does not match the format, the unchanged path is returned.
     * readAdInfoFromFile then reads whatever older file is there.
     */
    private File saveAdToFile(byte[] data, int source, int requestType) {
        AdLog.log(TAG, "createAdInfo," + source);
        final String path = FileUtil.getCacheDirPath(adContext, "ad", AD_FILE_DIR) + File.separator + "ad.info" + source;
        File file = new File(path);
        deleteFileByTimer(source, requestType, FILE_EXPIRED_TIME, file);// 15分钟后删除文件

        if (data == null || data.length == 0 || adConfigMap.get(source) == null) {
            return file;
        }

        AdConfig adConfig = adConfigMap.get(source);
        if ("xml".equals(adConfig.getResponseType().toLowerCase())) {
            if (data[0] == '<') {
                file = FileUtil.saveAdFile(adContext, AD_FILE + source, data, AD_FILE_DIR, MAX_AD_FILE_COUNT_FILE);
            }
        } else if ("json".equals(adConfig.getResponseType().toLowerCase())) {
            if (data[0] == '{') {
                file = FileUtil.saveAdFile(adContext, AD_FILE + source, data, AD_FILE_DIR, MAX_AD_FILE_COUNT_FILE);
            }
        } else if ("html".equals(adConfig.getResponseType().toLowerCase())) {
            file = FileUtil.saveAdFile(adContext, AD_FILE + source, data, AD_FILE_DIR, MAX_AD_FILE_COUNT_FILE);
        }

        if (file != null) {
            // Setting the modification time restarts the 15-minute age that getAdInfo and the
            // deletion timer both measure.
            file.setLastModified(System.currentTimeMillis());
        }

        return file;
    }

    public void stopUpdate() {
        stopUpdateAd = true;
    }

    /**
     * Sends a "request_time" event built from the response headers; a null header map or a missing
     * header sends nothing.
     */
    final synchronized void submitTrackTimeEvent(int source, int requestType, final Map<String, List<String>> headerFields) {
        if (headerFields == null) {
            return;
        }

        AdConfig adConfig = adConfigMap.get(source);
        String channelId = DeviceParams.resolveParametersPackage(adConfig.getRequestUrl());
        // Round-trip time comes from the sent and received millisecond headers. For example, sent
        // 1000 and received 1250 gives 250.
        // Only Android's own HTTP client adds these headers; without them there is no time to send.
        if (headerFields.get("X-Android-Sent-Millis") == null || headerFields.get("X-Android-Received-Millis") == null) {
            return;
        }
        String sentTime = headerFields.get("X-Android-Sent-Millis").get(0);
        // The difference is cast to int, so the time is sent as whole milliseconds.
        int trackTime = (int) (Long.parseLong(headerFields.get("X-Android-Received-Millis").get(0)) - Long.parseLong(sentTime));

        AdEvent adEvent = AdEventFactory.createAdEvent(adContext, channelId, adConfig.getAdResource(), adConfig.getAdType(), source, requestType,
                "request_time", trackTime, 0);

        AdEventTask.getInstance(adContext).uploadYibaEvent(adEvent);
    }

    /**
     * On API 17 and later the default agent is read without a view. Older releases need a WebView
     * instance, which is destroyed right after its settings are read.
     */
    private String userAgent() {
        String userAgent = "";
        if (Build.VERSION.SDK_INT >= 17) {
            userAgent = WebSettings.getDefaultUserAgent(adContext);
        } else {
            WebView w = new WebView(adContext);
            userAgent = w.getSettings().getUserAgentString();
            w.destroy();
        }
        return userAgent;
    }

    public String getUserAgent() {
        return userAgent;
    }

    /**
     * The instance is built the first time getInstance loads this holder class.
     */
    private static class SingletonHolder {
        private static final AdAssetsManager instance = new AdAssetsManager();
    }

    /**
     * Returns the cached feed config or null. On the first call with no cached config, one
     * background GET is started, and its success stores the config and posts "feed_config" on
     * AdBus so the caller can ask again. A non-200 reply leaves the config null but clears the
     * flag, so the next call retries.
     */
    public FeedAdResponse.FeedAdConfig getFeedAdConfig() {
        if (feedAdConfig != null) {
            return feedAdConfig;
        }

        if (ALREADY_REQUEST) {
            return null;
        }
        ALREADY_REQUEST = true;

        final String configUrl = "https://api.example/aether/sdkPosition/get?packageName=" + adContext.getPackageName();

        AD_ASSERT_THREAD_POOL.execute(new Runnable() {
            @Override
            public void run() {
                AdLog.log(TAG, "get feed config" + System.currentTimeMillis());
                HttpHelper.getInstance().doGet(configUrl, null, new HttpHelper.ResponseCallback() {
                    @Override
                    public void onResponse(int responseCode, String message, Map<String, List<String>> headers, byte[] data) {
                        if (responseCode == 200) {
                            FeedAdResponse feedAdConfig = EventJsonEncoder.fromJson(new String(data), FeedAdResponse.class);

                            AdAssetsManager.this.feedAdConfig = feedAdConfig.getData();

                            AdBus.getInstance().notifyChange("feed_config", "");
                        }
                        ALREADY_REQUEST = false;
                    }
                });
            }
        });
        return null;
    }
}
