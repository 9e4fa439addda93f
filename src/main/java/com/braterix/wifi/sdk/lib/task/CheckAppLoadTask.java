/*
 * Runs no network request. processResult ignores its input and returns "true" or "false" according
 * to whether any launcher activity belongs to the package TARGET_PKNAME. end stores that text
 * under "SETUPED_WESHARE". Because processResult never returns empty, BaseLoadTask's placeholder
 * "2" is always replaced before end sees it.
 */
package com.braterix.wifi.sdk.lib.task;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.braterix.wifi.sdk.lib.util.LogUtil;
import com.braterix.wifi.sdk.lib.util.SPUtils;

import java.util.List;

import org.json.JSONException;

/**
 * 检测手机上是否安装了weshare
 */

public class CheckAppLoadTask extends BaseLoadTask {

    /**
     * Compared with the package name of each launcher activity.
     */
    private static final String TARGET_PKNAME = "com.braterix.sharewe.lite.activity";//weshare包名

    CheckAppLoadTask(Context context, int flagTask) {
        super(context, flagTask);
    }

    @Override
    String getURL() {
        return null;
    }

    @Override
    int getHttpType() {
        return NONE_DO_HTTP;
    }

    @Override
    protected String getPostString() throws JSONException {
        return super.getPostString();
    }

    @Override
    void end(String result) {
        LogUtil.e("check weshare, 手机上是否安装的有weshare: " + result);
        SPUtils.put(context, "SETUPED_WESHARE", result);
    }

    @Override
    String processResult(String result) {
        return "" + setupedWeShare();
    }

    @Override
    void error(String errorMsg) {
    }

    /**
     * Queries every activity matching ACTION_MAIN with CATEGORY_LAUNCHER and returns true on the
     * first exact package match. Locking on the class keeps concurrent calls from different
     * instances from querying at once, and any exception yields false.
     */
    public boolean setupedWeShare() {

        PackageManager packageManager = context.getPackageManager();

        Intent launcherIntent = new Intent(Intent.ACTION_MAIN, null);
        launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        try {
            synchronized (CheckAppLoadTask.class) {
                List<ResolveInfo> launchers = packageManager.queryIntentActivities(launcherIntent, 256);
                if (launchers != null) {
                    for (ResolveInfo info : launchers) {
                        final String pkName = info.activityInfo.packageName;
                        if (TextUtils.equals(TARGET_PKNAME, pkName)) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }

        return false;
    }
}
