/*
 * Fetches a string resource in a chosen language without leaving the app's locale changed, through
 * one shared instance. getResByLocale stores the context's Resources and current locale in fields,
 * then builds a second Resources over the same assets from a Configuration copy set to the
 * requested language and reads the string from it. It then calls resetLocale, which builds another
 * Resources over those assets with the saved locale. resetLocale reads those fields, so it only
 * has meaning after getResByLocale has set them.
 */
package com.braterix.wifi.detect.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.braterix.wifi.detect.R;

import java.util.Locale;

/**
 * 获取多语言资源工具类
 */
public class MultiLanguageUtil {
    private Locale mCurLocale = null;
    private Resources res = null;

    private MultiLanguageUtil() {
    }

    static class SingleHolder {
        private static MultiLanguageUtil instance = new MultiLanguageUtil();
    }

    public static MultiLanguageUtil getInstance() {
        return SingleHolder.instance;
    }

    /**
     * 把locale重设为系统语言
     */
    private void resetLocale() {
        Configuration config = new Configuration(res.getConfiguration());
        config.locale = mCurLocale;
        new Resources(res.getAssets(), res.getDisplayMetrics(), config);
    }

    /**
     * 通过给定的语言获取对应的字符串
     *
     * @param context
     * @param language
     * @param resId
     * @return
     */
    public String getResByLocale(Context context, String language, int resId) {
        res = context.getResources();  //获得res资源对象
        mCurLocale = res.getConfiguration().locale;   //保存系统语言
        Configuration conf = new Configuration(res.getConfiguration());  //获得configuration对象
        // new Locale(language) expects a bare language code such as "fr" and leaves the country
        // part empty.
        Locale loc = new Locale(language); //创建指定locale
        conf.locale = loc;  //设置指定的语言
        Resources resources = new Resources(res.getAssets(), res.getDisplayMetrics(), conf);  // 创建指定locale后的res对象
        String str = resources.getString(resId);
        resetLocale();  //把locale重设为系统语言
        return str;
    }

}
