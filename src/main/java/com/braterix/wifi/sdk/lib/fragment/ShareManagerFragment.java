/*
 * Lists the Wi-Fi networks the user has shared, read as a JSON array from shared preferences, and
 * lets the user withdraw a share. Tapping cancel on a shared row opens a confirmation dialog and
 * then a password dialog. A matching password marks the row busy and, if scan results and a
 * network are available, passes the request to the presenter. The presenter replies through
 * cancleShareWifiResult. On success the entry is marked unshared and the whole list is re-sorted
 * and saved; on failure only the busy flag is cleared. The list field is used by the adapter, the
 * dialogs and the save step, so all of them work on the same bean objects.
 */
package com.braterix.wifi.sdk.lib.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.braterix.analysis.YibaAnalysis;
import com.braterix.wifi.sdk.lib.R;
import com.braterix.wifi.sdk.lib.adapter.ShareManagerAdapter;
import com.braterix.wifi.sdk.lib.dialog.CancelShareWifiDialog;
import com.braterix.wifi.sdk.lib.dialog.PopupWindowUtil;
import com.braterix.wifi.sdk.lib.dialog.TipDialog;
import com.braterix.wifi.sdk.lib.model.ShareWifiBean;
import com.braterix.wifi.sdk.lib.presenter.CancleShareWifiInterface;
import com.braterix.wifi.sdk.lib.presenter.CancleShareWifi_Presenter;
import com.braterix.wifi.sdk.lib.task.SaveSharedWifiTask;
import com.braterix.wifi.sdk.lib.util.DateUtil;
import com.braterix.wifi.sdk.lib.util.JsonTool;
import com.braterix.wifi.sdk.lib.util.NetWorkUtils;
import com.braterix.wifi.sdk.lib.util.SPUtils;
import com.braterix.wifi.sdk.lib.util.WifiManagerUtil;
import com.braterix.wifi.sdk.lib.util.WifiUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 
 * Title: ShareManagerFragment.java
 * 
 * Description:　已分享WiFi列表
 */
public class ShareManagerFragment extends Fragment implements CancleShareWifiInterface {

	private ImageView backImage, icon;
	private TextView title;
	private Activity activity;
	private ListView listView;
	private ShareManagerAdapter adapter;
	private ArrayList<ShareWifiBean> list;
	/**
	 * Created in onCreateView and set to null in onDestroy.
	 */
	private CancleShareWifi_Presenter mcancleShareWifi_presenter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = getActivity();
		View view = inflater.inflate(R.layout.yiba_fragment_share_manager, container, false);

		backImage = view.findViewById(R.id.yiba_wifi_share_back_image);
		title = view.findViewById(R.id.yiba_wifi_share_title);
		icon = view.findViewById(R.id.yiba_wifi_share_help); // help
		// icon
		listView = view.findViewById(R.id.yiba_wifi_share_listview);
		TextView tipTv = view.findViewById(R.id.yiba_wifi_share_tip);

		title.setText(R.string.yiba_wifi_manager);
		backImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ShareManagerFragment.this.getActivity().finish();

			}
		});

		// 显示帮助框
		icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PopupWindowUtil.showShareTips(getActivity(), v);
			}
		});

		// getShareList gives an empty list, not null, when nothing is stored or the stored JSON
		// fails to parse.
		list = getShareList();

		if (list != null && list.size() > 0) {
			tipTv.setVisibility(View.GONE);
		} else {
			tipTv.setVisibility(View.VISIBLE);
		}

		// Sorting happens before the list goes to the adapter, so positions reported by the
		// adapter index the sorted order.
		Collections.sort(list, SaveSharedWifiTask.shareWifiBeanComparator);

		adapter = new ShareManagerAdapter(getActivity(), list);
		listView.setAdapter(adapter);

		adapter.setOnClickCancelListener(new ShareManagerAdapter.OnCilckCancelListener() {

			@Override
			public void onClickCancel(View v, int position) {
				// The position is looked up in the same list instance that was given to the
				// adapter.
				ShareWifiBean bean = list.get(position);
				// Null entries and entries that are already unshared are ignored, so no dialog
				// opens for them.
				if (bean == null || !bean.share) {
					return;
				}
				showTipDialog(bean);

			}
		});

		mcancleShareWifi_presenter = new CancleShareWifi_Presenter(getActivity(), this);

		YibaAnalysis.getInstance().event(getActivity(),"进入已分享WiFi");
		return view;
	}

	/**
	 * Description: 获取分享列表
	 * 
	 * @return
	 */
	private ArrayList<ShareWifiBean> getShareList() {
		// Starting from an empty list means a missing key or a JSONException still returns an
		// empty list.
		ArrayList<ShareWifiBean> list = new ArrayList<ShareWifiBean>();
		// 从sp里拿出已分享的WiFi
		String str = (String) SPUtils.get(getActivity(), "SHARE_WIFI_SP_NAME", "");
		if (!TextUtils.isEmpty(str)) {
			try {
				list = JsonTool.parseArray(new JSONArray(str), ShareWifiBean.class, null);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * Description: 保存分享列表，进SP
	 * 
	 * @param list
	 */
	private void saveShareList(ArrayList<ShareWifiBean> list) {
		// Serializes the whole list and overwrites the value under the same key that getShareList
		// reads.
		String str = JsonTool.listToJson(list);
		SPUtils.put(getActivity(), "SHARE_WIFI_SP_NAME", str);
	}

	/**
	 * Description: 显示确定取消分享dialog
	 * 
	 * @param bean
	 */
	private void showTipDialog(final ShareWifiBean bean) {
		TipDialog.Builder builder = new TipDialog.Builder(getActivity());
		builder.setMessage(R.string.yiba_dialog_share_message).setLeftButtonText(getString(R.string.yiba_cancel)).setRightButtonText(getString(R.string.yiba_sure)).setNegativeButton(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setPositiveButton(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Dismisses the confirmation dialog before the password dialog opens on top of it.
				dialog.dismiss();
				showInputDialog(bean);
			}
		});

		Dialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Description: 显示输入密码dialog
	 * 
	 * @param bean
	 */
	private void showInputDialog(final ShareWifiBean bean) {
		final CancelShareWifiDialog.Builder builder = new CancelShareWifiDialog.Builder(getActivity());
		builder.setMessage(bean.ssid).setRightButton(getString(R.string.yiba_wifi_verify)).setDialogRedTipsText(getString(R.string.yiba_dialog_share_tip_message)).setNegativeButton(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).setPositiveButton(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// builder.password holds the text entered in the dialog. A mismatch only shows a
				// toast and leaves the row unchanged.
				if (bean.password.equals(builder.password)) {
					// The adapter draws this busy flag. changeFailUi or updateUi clears it when
					// the attempt ends.
					bean.isCancleShareIng = true;
					adapter.notifyDataSetChanged();

					List<ScanResult> list = WifiManagerUtil.getScanResultList(getActivity());
					// Without an activity or at least one scan result there is nothing to build
					// the request from. The busy flag is cleared and the request is dropped.
					if (getActivity() == null || list == null || list.isEmpty()) {
						changeFailUi(bean);
						if (getActivity() != null) {
							Toast.makeText(getActivity(), R.string.yiba_wifi_unshare_failed, Toast.LENGTH_SHORT).show();
						}
						return;
					}
					// The first scan result serves only as a carrier object. Its SSID, BSSID,
					// capabilities and level are overwritten with the saved bean's values.
					ScanResult scanResult = list.get(0);
					scanResult.SSID = bean.ssid;
					scanResult.BSSID = bean.bssid;
					scanResult.capabilities = bean.capabilities;
					scanResult.level = bean.signal;
					uploadServer(bean, scanResult, builder.password);
				} else {
					Toast.makeText(activity, R.string.yiba_wifi_unshare_password_error, Toast.LENGTH_SHORT).show();
				}

			}
		});
		CancelShareWifiDialog cancelShareWifiDialog = builder.create();
		cancelShareWifiDialog.show();
	}

	/**
	 * Description: 数据更新，并改变Ui
	 * 
	 * @param bean
	 */
	private void updateUi(ShareWifiBean bean) {

		// Marks the entry as unshared and stamps it with the current date.
		bean.share = false;
		bean.date = DateUtil.getCurrentDate();
		// Clearing the busy flag and re-sorting happen only when the adapter exists. Saving
		// happens either way.
		if (adapter != null) {
			bean.isCancleShareIng = false;
			Collections.sort(list, SaveSharedWifiTask.shareWifiBeanComparator);
			adapter.notifyDataSetChanged();
		}
		// Persists the whole list. The changes to bean reach storage only when bean is an element
		// of list.
		saveShareList(list);
	}

	/**
	 * Description: 取消分享
	 * 
	 * @param bean
	 * @param mScanResult
	 * @param password
	 */
	private void uploadServer(ShareWifiBean bean, ScanResult mScanResult, String password) {

		// 0 means no network is available
		if (NetWorkUtils.getAPNType(getActivity()) != 0) {
			mcancleShareWifi_presenter.cancleShareWifi(mScanResult, password, bean);
		} else {
			changeFailUi(bean);
			if (getActivity() != null) {
				Toast.makeText(getActivity(), R.string.yiba_wifi_network_unavailable, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Description: 取消分享结果
	 */
	@Override
	public void cancleShareWifiResult(boolean isSuccess, ShareWifiBean shareWifiBean) {
		if (isSuccess) {
			updateUi(shareWifiBean);
			// On success the network's BSSID is also removed from the static WifiUtil.sFreeList.
			WifiUtil.sFreeList.remove(shareWifiBean.bssid);
			Toast.makeText(getActivity(), R.string.yiba_share_cancel_success, Toast.LENGTH_SHORT).show();
		} else {
			changeFailUi(shareWifiBean);
			Toast.makeText(getActivity(), R.string.yiba_wifi_unshare_failed, Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Description: 取消分享失败Ui改变
	 * 
	 * @param bean
	 */
	public void changeFailUi(ShareWifiBean bean) {
		// With no adapter there is nothing to redraw, so the busy flag is left as it is.
		if (adapter != null) {
			bean.isCancleShareIng = false;
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Calls the dialog's static release step, then tears down the presenter. The null guard
		// makes a repeated teardown do nothing.
		CancelShareWifiDialog.releaseView();
		if (mcancleShareWifi_presenter != null) {
			mcancleShareWifi_presenter.onDestroy();
			mcancleShareWifi_presenter = null;
		}
	}
}
