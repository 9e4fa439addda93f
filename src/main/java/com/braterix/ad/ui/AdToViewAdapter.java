/*
 * Turns an AdInfo into an inflated ad row with icon, title, description and action button. It
 * records an impression and wires a click handler that opens the ad's link and records a click.
 * When the icon is a remote URL not yet cached, it registers a callback on AdBus keyed by the URL
 * and this adapter's position. That callback posts the downloaded path to a main-looper
 * RefreshHandler, which calls updateicon on the UI thread. The handler routes back here only when
 * the three-argument constructor attached it. release detaches the handler, drops pending messages
 * and unregisters every icon URL still recorded.
 */
package com.braterix.ad.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.braterix.ad.util.LogUtil;
import com.braterix.adlibrary.AdAssetsManager;
import com.braterix.adlibrary.AdEventFactory;
import com.braterix.adlibrary.model.AdEvent;
import com.braterix.adlibrary.model.AdInfo;
import com.braterix.adlibrary.task.AdEventTask;
import com.braterix.adlibrary.util.AdBus;
import com.braterix.ui.dialog.AdClickToApplovinTask;
import com.braterix.wifi.sdk.lib.R;
import com.braterix.wifi.sdk.lib.ad.AdConfigUtils;
import com.braterix.wifi.sdk.lib.ad.AdPosition;
import com.braterix.wifi.sdk.lib.ad.AdViewHelp;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class AdToViewAdapter implements IAdapter {
    private final LayoutInflater layoutInflater;
    private Context context;
    /**
     * source and adPosition go into every impression and click event, and adPosition also keys the
     * AdBus icon registrations; the one-argument constructor leaves both at 0.
     */
    private int source, adPosition;
    /**
     * Holds the icon view of the most recent change call, so updateicon always writes into the row
     * inflated last.
     */
    private ImageView iconImage;
    /**
     * Bound to the main looper so icon paths posted from AdBus callbacks are applied on the UI
     * thread, whatever thread AdBus calls back on.
     */
    private RefreshHandler refreshUiHandler = new RefreshHandler(Looper.getMainLooper());
    /**
     * URLs registered with AdBus under this position, kept so release can unregister them; every
     * access synchronizes on the set itself.
     */
    private final Set<String> registeredIcons = new HashSet<String>();

    @Override
    public void release() {
        if (refreshUiHandler != null) {
            // Clearing the adapter first makes any message already being dispatched a no-op, then
            // all queued messages are dropped.
            refreshUiHandler.setAdapter(null);
            refreshUiHandler.removeCallbacksAndMessages(null);
        }
        synchronized (registeredIcons) {
            for (String registered : registeredIcons) {
                AdBus.getInstance().unRegisterMutilIcon(registered, String.valueOf(adPosition));
            }
            registeredIcons.clear();
        }
    }

    @Override
    public View change(AdInfo adInfo) {

        if (adInfo == null) {
            return null;
        }

        // Inflated without a parent, so the caller is responsible for attaching the returned view.
        View view = layoutInflater.inflate(R.layout.yiba_ad1_item, null);

        iconImage = view.findViewById(R.id.yiba_ad_icon);
        TextView titleView = view.findViewById(R.id.yiba_ad_title);
        TextView summaryView = view.findViewById(R.id.yiba_ad_desc);
        TextView getView = view.findViewById(R.id.yiba_ad_install);

        titleView.setText(adInfo.getAdTitle());
        summaryView.setText(adInfo.getAdDesc());
        // Falls back to the packaged download string when the ad supplies no button text.
        if (!TextUtils.isEmpty(adInfo.getAdBtnText())) {
            getView.setText(adInfo.getAdBtnText());
        } else {
            getView.setText(context.getString(R.string.yiba_ad_download));
        }

        // Must run after iconImage is assigned above, since both the cached and the local branches
        // write into it immediately.
        setAdIcon(adInfo);

        uploadEvent(view, adInfo);
        return view;
    }

    /**
     * Picks one of three sources: a remote URL already cached by AdAssetsManager, a remote URL
     * that must wait for AdBus, or a value without "http" treated as a local file path. For
     * example, an uncached http icon is added to registeredIcons and the row shows no icon until
     * adAssertReady fires.
     */
    private void setAdIcon(final AdInfo info) {

        final String icon = info.getAdIconImage();

        if (TextUtils.isEmpty(icon)) return;

        // Any string containing "http" anywhere takes the remote branch.
        if (icon.contains("http")) {
            String localPath = AdAssetsManager.getInstance().checkAdAssertFile(icon);
            if (TextUtils.isEmpty(localPath)) {
                synchronized (registeredIcons) {
                    registeredIcons.add(icon);
                }
                // The callback unregisters itself after posting, but the URL stays in
                // registeredIcons until release.
                AdBus.getInstance().registerMutilIcon(icon, String.valueOf(adPosition), new AdBus.AdBusEvent() {
                    @Override
                    public void adAssertReady(String url,final String localPath) {
                        LogUtil.e("zhang AdToViewAdapter --> adAssertReady--> position : " + adPosition + "      icon: " + icon + "     localPath: " + localPath);
                        Message message = new Message();
                        message.what = RefreshHandler.WHAT_AD_TO_VIEW_UPDATE;
                        message.obj = localPath;
                        refreshUiHandler.sendMessage(message);
                        AdBus.getInstance().unRegisterMutilIcon(url, String.valueOf(adPosition));
                    }
                });
            } else {
                updateicon(localPath);
            }
        } else {
            updateicon(icon);
        }
    }

    /**
     * Only when the position's configured status is non-zero does it upload the impression event
     * and the ad's impression tracker and attach the click handler. With status 0, the row is
     * shown but records nothing and ignores clicks.
     */
    private void uploadEvent(View view, final AdInfo adInfo) {
        if (adInfo != null) {
            int adPositionstatus = AdConfigUtils.getAdPositionStatus(context, adPosition);
            if (adPositionstatus != 0) {
                AdEvent event = AdEventFactory.createAdEvent(context, adInfo.getFakePackage(), adInfo.getCenterName(),
                        adInfo.getAdType(), source, adPosition, "impression", 0, 0);
                AdEventTask.getInstance(context).uploadYibaEvent(event);
                AdEventTask.getInstance(context).uploadApplovinEvent(adInfo.getAdTrackerImpression());
                LogUtil.e("Event ad" + adPosition + "   impressions");

                // Events are already sent at this point; a null view only skips the click wiring.
                if (view == null) {
                    return;
                }

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Ads without an action URL ignore clicks and record no click event.
                        if (TextUtils.isEmpty(adInfo.getAdAction())) {
                            return;
                        }

                        String jumpUrl = adInfo.getAdAction();

                        //解析是否是applovin跳转地址
                        String parseUrl = AdClickToApplovinTask.parsePackageName(jumpUrl);
                        // True when parsePackageName returned the URL unchanged. When it differs,
                        // the parsed form is opened first and the raw action URL becomes the
                        // fallback.
                        boolean notAppLovin = TextUtils.equals(jumpUrl, parseUrl);   //  是否是applovin跳转地址

                        try {
                            Intent impentent = new Intent("android.intent.action.VIEW", Uri.parse(parseUrl));
                            impentent.addCategory(Intent.CATEGORY_BROWSABLE);
                            impentent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(impentent);
                        } catch (ActivityNotFoundException e1) {
                            // Retrying with the raw URL is only useful when it differs from the
                            // one that just failed.
                            if (!notAppLovin) {
                                try {
                                    Intent impentent = new Intent("android.intent.action.VIEW", Uri.parse(jumpUrl));
                                    impentent.addCategory(Intent.CATEGORY_BROWSABLE);
                                    impentent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(impentent);
                                } catch (ActivityNotFoundException e) {
                                }
                            }
                        } finally {
                            // Placed in finally so the click is recorded and the cached ad deleted
                            // even if no activity could open the link.
                            AdEvent event1 = AdEventFactory.createAdEvent(context, adInfo.getFakePackage(), adInfo.getCenterName(),
                                    adInfo.getAdType(), source, adPosition, "click", 0, 0);
                            AdEventTask.getInstance(context).uploadYibaEvent(event1);
                            // The action URL is also sent as a tracker only when parsing rewrote
                            // it.
                            if (!notAppLovin) {
                                AdEventTask.getInstance(context).uploadApplovinEvent(adInfo.getAdAction());
                            }
                            LogUtil.e("Event ad" + adPosition + "   click");
                            AdAssetsManager.getInstance().deleteAdInf(source, adPosition);
                        }
                        // After a click, the list head and bottom slots are cleared by passing a
                        // null view to setView; the wifi list slot is cleared only when its status
                        // equals AD_STATUS_OUR.
                        if (adPosition == AdPosition.LIST_HEAD) {
                            AdViewHelp.setView(context, AdPosition.LIST_HEAD, null);
                        } else if (adPosition == AdPosition.LIST_BOTTON) {
                            AdViewHelp.setView(context, AdPosition.LIST_BOTTON, null);
                        } else if (adPosition == AdPosition.LIST_WIFI) {
                            if (AdConfigUtils.AD_STATUS_OUR == AdConfigUtils.getAdPositionStatus(context, AdPosition.LIST_WIFI)) {
                                AdViewHelp.setView(context, AdPosition.LIST_WIFI, null);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Leaves source and adPosition at 0 and does not attach refreshUiHandler, so icon-ready
     * messages reach no adapter.
     */
    public AdToViewAdapter(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    public AdToViewAdapter(Context context,  int source, int adPosition) {
        this.context = context;
        this.source = source;
        this.adPosition = adPosition;
        layoutInflater = LayoutInflater.from(context);
        // Attaching the handler to this adapter and context is what lets WHAT_AD_TO_VIEW_UPDATE
        // messages reach updateicon.
        refreshUiHandler.setAdapter(this);
        refreshUiHandler.setContext(context);
    }

    public int getPosition() {
        return adPosition;
    }

    /**
     * release reads the current value, so registrations made before a change are unregistered
     * under the new position.
     */
    public void setPosition(int adPosition) {
        this.adPosition = adPosition;
    }

    /**
     * Does nothing for an empty path. An existing file is decoded and shown, with any decoding
     * error swallowed; a missing file shows the yiba_banner_icon_bg colour instead. It needs
     * change to have run first so that iconImage is set.
     */
    public void updateicon(String path) {
        if (!TextUtils.isEmpty(path)) {
            File iconFile = new File(path);
            if (iconFile.exists()) {
                LogUtil.e("AdFragment" + "  AdToViewAdapter icon is exists true");
                try {
                    iconImage.setImageBitmap(BitmapFactory.decodeFile(path));
                } catch (Throwable e) {
                }
            } else {
                LogUtil.e("AdFragment" + "  AdToViewAdapter icon is not exists false");
                iconImage.setImageResource(com.braterix.ad.R.color.yiba_banner_icon_bg);
            }
        }
    }

}
