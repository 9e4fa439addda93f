/*
 * Shows whether some app is set as the default handler for the system Wi-Fi settings action, and
 * offers ways to change that. It resolves ACTION_WIFI_SETTINGS with MATCH_DEFAULT_ONLY. When the
 * result is a real app, the bottom panel shows a tip whose text depends on whether that app is
 * this one; otherwise the top panel offers to open Wi-Fi settings. The check reruns in every
 * onResume, so the panels update after the user comes back from Settings. The activity field is
 * set in onCreateView and must be set before any of the resolving methods run.
 */
package com.braterix.wifi.sdk.lib.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.braterix.analysis.YibaAnalysis;
import com.braterix.wifi.sdk.lib.R;

public class SettingFragment extends Fragment implements View.OnClickListener
{

	private TextView labelTips;
	

	private View layoutTop, layoutBottom;
	private View btnSetting,btnClear;

	/**
	 * Set in onCreateView. refreshLayout, getResolveInfo and the click handler all rely on it.
	 */
	private Activity activity;
	
	private View yiba_custom_layou_setting;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = getActivity();
		View view = inflater.inflate(R.layout.yiba_fragment_setting, null);
		labelTips = view.findViewById(R.id.yiba_clear_setting_tips);
		
		layoutTop = view.findViewById(R.id.yiba_wifi_rel);
		layoutBottom = view.findViewById(R.id.yiba_setting_bottom);
		
		btnSetting = view.findViewById(R.id.yiba_btn_start_set);
		btnClear = view.findViewById(R.id.yiba_clear_setting_btn);
		btnSetting.setOnClickListener(this);
		btnClear.setOnClickListener(this);
		
		yiba_custom_layou_setting=view.findViewById(R.id.yiba_custom_layou_setting);
		yiba_custom_layou_setting.setOnClickListener(this);
		
		
		// Logs an analytics event each time the view is created.
		YibaAnalysis.getInstance().event(getActivity(),"进入WiFi默认管理器");
		return view;
	}

	private void refreshLayout()
	{
		if (hasPreferredApplication())
		{
			layoutBottom.setVisibility(View.VISIBLE);
			layoutTop.setVisibility(View.GONE);
			// Chooses the tip text by comparing the resolved default package with this app's own
			// package name.
			if (getDefaultAppPkg().equals(activity.getPackageName()))
				labelTips.setText(R.string.yiba_setting_clear_tips);
			else
				labelTips.setText(R.string.yiba_setting_clear_other);
		} else
		{
			layoutBottom.setVisibility(View.GONE);
			layoutTop.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Rechecks the default handler on every resume, so a change made in Settings shows up when
		// the user returns.
		refreshLayout();
	}

	@Override
	public void onClick(View v)
	{
		
		// There is no early return here. The later branches test other ids, so nothing else runs
		// for this view.
		if(v.getId()==R.id.yiba_custom_layou_setting){
			getActivity().finish();
		}
		
		
		
		if (v.getId() == R.id.yiba_btn_start_set)
		{
			Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
			// Starts Settings only when some activity can handle the intent. This avoids an
			// ActivityNotFoundException on devices without one.
			if (intent.resolveActivity(activity.getPackageManager()) != null)
			{
				startActivity(intent);
			}
		}else if(v.getId()==R.id.yiba_clear_setting_btn){
			// 默认应用管理
			try {
				String pkg = getDefaultAppPkg();
				// An empty package means nothing resolved, so no screen is opened.
				if(!TextUtils.isEmpty(pkg)){
					// Opens the app details screen of the default handler, where its defaults can
					// be cleared. Any exception thrown while launching is caught and ignored.
					Uri packageURI = Uri.parse("package:" + pkg);
					Intent manageDfaultApps = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
					getActivity().startActivity(manageDfaultApps);
				}
			} catch (Exception e) {
				
			}
			
			
		}
	}

	
	/**
	 * Returns an empty string, never null, when no activity resolves. This lets callers use
	 * isEmpty or equals without a null check.
	 */
	public final String getDefaultAppPkg() {
		String pkg = "";
		ResolveInfo resolveInfo = getResolveInfo();
		if (resolveInfo != null)
		{
			pkg = resolveInfo.activityInfo.packageName;
		}
		return pkg;
	}
	
	/**
	 * 获取默认的wifi管家
	 * @return
	 */
	public ResolveInfo getResolveInfo() {
		Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
		// With MATCH_DEFAULT_ONLY and several handlers but no preference, the system returns its
		// chooser activity, whose package is "android".
		ResolveInfo resolveInfo =activity.getPackageManager().resolveActivity( intent, PackageManager.MATCH_DEFAULT_ONLY);
		return resolveInfo;
	}
	
	/**
	 * 判断是否设置了默认的wifi应用
	 * @return
	 */
	public final boolean hasPreferredApplication() {
		// Returns false for an empty result and for the two listed package names, which are
		// treated as no preferred app. Returns true for any other package.
		String pkg = getDefaultAppPkg();
		if (TextUtils.isEmpty(pkg))
		{
			return false;
		} else if (pkg.equals("android"))
		{
			return false;
		}else if(pkg.equals("com.huawei.android.internal.app")){//判断是华为
			return false;
		}
		return true;
	}

}
