/*
 * Runs three Wi-Fi checks, chosen by a type constant: security through SafeDetectBiz, download
 * speed through SpeedDetectBiz, and an online-device scan through WIFIConnectCountUtil. It passes
 * their progress and results to the fragment's OnDetectListener, mostly by posting to the UI
 * thread. Results go into static fields that other code reads. Every callback checks the static
 * volatile isRunning flag, and when it is false it calls resetButtomIcon instead of reporting.
 * init must run before doDetect, and pauseDetect clears the flag and cancels the current check.
 */
package com.braterix.wifi.detect.business;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.braterix.conncountlib.utils.WIFIConnectCountUtil;
import com.braterix.conncountlib.utils.WIFIConnectCountUtil.DeviceInfo;
import com.braterix.wifi.detect.R;
import com.braterix.wifi.detect.fragment.WifiDetectFragment;
import com.braterix.wifi.detect.utils.ConnUtil;
import com.braterix.wifi.detect.utils.MathUtil;
import com.braterix.wifidetection.tasks.ExecuteDetectionTask;

import java.util.concurrent.CopyOnWriteArrayList;

public class DetectBiz implements SafeDetectBiz.OnSafeDetectListener, SpeedDetectBiz.OnSpeedChangedListener, WIFIConnectCountUtil.IWifiConnectCountListener {
	/**
	 * 安全检测
	 */
	public static final int DETECT_SAFE = 1;
	/**
	 * 网络速度检测
	 */
	public static final int DETECT_SPEED = 2;
	/**
	 * 在线设备数检测
	 */
	public static final int DETECT_ONLINE_DEVICE = 3;
	/**
	 * 当前wifi
	 */
	public static String s_curWifi = "";
	/**
	 * 安全检测:arp
	 */
	public static boolean isArpSafe = true;
	/**
	 * 当前速度
	 */
	public static float s_speed;
	/**
	 * 当前速度字符串
	 */
	public static String s_speedFormat = "";
	/**
	 * 设备列表
	 */
	public static CopyOnWriteArrayList<DeviceInfo> s_deviceInfos;
	/**
	 * 当前设备数量
	 */
	public static int s_deviceCount;

	/**
	 * Created in init and nulled in release; doDetect and pauseDetect return early while it is
	 * null.
	 */
	private SafeDetectBiz safeDetectBiz;

	private SpeedDetectBiz speedDetectBiz;

	private WifiDetectFragment fragment;

	/**
	 * 是否正在运行
	 */
	public static volatile boolean isRunning;

	/**
	 * getActivity returns null while the fragment is detached, and every path guarded by context
	 * then does nothing. The fragment itself is the listener, so it must implement
	 * OnDetectListener.
	 */
	public DetectBiz(WifiDetectFragment fragment) {
		this.fragment = fragment;
		this.context = fragment.getActivity();
		this.listener = fragment;
	}

	private Activity context;

	private OnDetectListener listener;

	private CustomReceiver customReceiver;


	/**
	 * The receiver object is reused, but each call registers it again with a new filter.
	 */
	private void initReceiver() {
		if (customReceiver == null) {
			customReceiver = new CustomReceiver();
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction(CustomReceiver.MYRECEIVER);//自己定义的广播
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);//Wifi开启状态改变的广播
		filter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);//wifi连接状态改变广播
		filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);//网络连接状态改变广播
		filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);//扫描结果广播
		context.registerReceiver(customReceiver, filter);//注册广播
	}

	/**
	 * A type other than the three constants does nothing. The device scan is keyed by the BSSID of
	 * the Wi-Fi that is connected now.
	 */
	public void doDetect(int type) {
		if (type == DetectBiz.DETECT_SAFE) {
			if (safeDetectBiz == null) {
				return;
			}
			safeDetectBiz.detectSafe();
		} else if (type == DetectBiz.DETECT_SPEED) {
			if (speedDetectBiz == null) {
				return;
			}
			speedDetectBiz.detectDownloadSpeed();
		} else if (type == DetectBiz.DETECT_ONLINE_DEVICE) {
			if (context == null) {
				return;
			}
			WIFIConnectCountUtil.getInstance().startScanDeviceList(context, ConnUtil.getInstance().getCurWifiBssid(context));
		}
	}

	/**
	 * Both helpers are created even without an activity. The SpeedDetectBiz constructor already
	 * hooks into the speed test, so speed callbacks can arrive from then on.
	 */
	public void init() {
		safeDetectBiz = new SafeDetectBiz(fragment, this);
		speedDetectBiz = new SpeedDetectBiz(context, this);
		if (context != null) {
			WIFIConnectCountUtil.getInstance().init(context);
			WIFIConnectCountUtil.getInstance().addListener(this);
			initReceiver();
		}
	}

	@Override
	public void onDownloadSpeedChanged(final float rate, final int status) {
		if (context == null) {
			return;
		}
		// Posting to the decor view runs the body on the UI thread, and isRunning is read when the
		// runnable runs, not when the callback arrived.
		context.getWindow().getDecorView().post(new Runnable() {
			@Override
			public void run() {
				if (!isRunning) {
					listener.resetButtomIcon();
					return;
				}
				s_speed = rate;
				s_speedFormat = MathUtil.formatSpeed(s_speed);
				// SPEED_STATUS_ERROR matches no branch, so an error only updates s_speed and
				// s_speedFormat and shows nothing.
				if (status == SpeedDetectBiz.SPEED_STATUS_START) {
					if (!isRunning) {
						listener.resetButtomIcon();
						return;
					}
					listener.detectProgressShow(context.getString(R.string.yiba_wifi_speed_detect));
				} else if (status == SpeedDetectBiz.SPEED_STATUS_PROGRESS) {
					if (!isRunning) {
						listener.resetButtomIcon();
						return;
					}
					listener.detectProgressShow(context.getString(R.string.yiba_rate_dec, s_speedFormat));
				} else if (status == SpeedDetectBiz.SPEED_STATUS_DONE || status == SpeedDetectBiz.SPEED_STATUS_TIME_OUT) {
					// The timeout text is written before the isRunning check, so it is stored even
					// after detection was stopped.
					if (status == SpeedDetectBiz.SPEED_STATUS_TIME_OUT) {
						DetectBiz.s_speedFormat = "0KB/s";
					}
					if (!isRunning) {
						listener.resetButtomIcon();
						return;
					}
					// The completion is shown 300 ms later when the current millisecond count is
					// even, and 500 ms later when it is odd (at 1001 ms it waits 500). The delayed
					// runnable checks isRunning again because a stop may come during the wait.
					context.getWindow().getDecorView().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (isRunning) {
								listener.bottomIconStatusShow(DETECT_SPEED, "");
							} else {
								listener.resetButtomIcon();
							}
						}
					}, System.currentTimeMillis() % 2 == 0 ? 300 : 500);
				}
			}
		});
	}

	@Override
	public void onSafeStatusChanged(int type, boolean isSafe) {
		if (context == null) {
			return;
		}
		if (!isRunning) {
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					listener.resetButtomIcon();
				}
			});
			return;
		}
		// An ARP result overwrites isArpSafe, and the DNS and SSL results are ANDed into it. So if
		// ARP reports first, the flag stays true only when all three are safe: ARP true, DNS
		// false, SSL true gives false.
		if (type == ExecuteDetectionTask.CHECK_ARP) {
			isArpSafe = isSafe;
			if (!isRunning) {
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						listener.resetButtomIcon();
					}
				});
				return;
			}
			listener.detectProgressShow(context.getString(R.string.yiba_wifi_safe_detect, "ARP"));
		} else if (type == ExecuteDetectionTask.CHECK_DNS) {
			if (!isRunning) {
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						listener.resetButtomIcon();
					}
				});
				return;
			}
			isArpSafe = isArpSafe && isSafe;
			listener.detectProgressShow(context.getString(R.string.yiba_wifi_safe_detect, "DNS"));
		} else if (type == ExecuteDetectionTask.CHECK_SSL) {
			if (!isRunning) {
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						listener.resetButtomIcon();
					}
				});
				return;
			}
			isArpSafe = isArpSafe && isSafe;
			listener.detectProgressShow(context.getString(R.string.yiba_wifi_safe_detect, "SSL"));
			//完成动画展示
			context.getWindow().getDecorView().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (isRunning) {
						listener.bottomIconStatusShow(DETECT_SAFE, "");
					} else {
						listener.resetButtomIcon();
					}
				}
			}, System.currentTimeMillis() % 2 == 0 ? 300 : 500);
		}
	}

	@Override
	public void onLoadWifiConnectCountItem(String bssid, final DeviceInfo deviceInfo, final CopyOnWriteArrayList<DeviceInfo> deviceList) {
		if (context == null) {
			return;
		}
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isRunning) {
					// The progress text is the label followed by the number of devices found so
					// far.
					listener.detectProgressShow(context.getString(R.string.yiba_device_count) + deviceList.size());
				} else {
					listener.resetButtomIcon();
				}
			}
		});
	}

	/**
	 * This runs on the scanner's calling thread. The first entry whose IP equals this phone's is
	 * removed, and the phone's own entry is then put at index 0, so it is counted once: a scan of
	 * 4 that includes the phone gives 4, and a scan of 3 without it gives 4. Removing while
	 * looping is allowed because a CopyOnWriteArrayList iterates over a snapshot.
	 */
	@Override
	public void onLoadWifiConnectCountCompleted(String bssid, final CopyOnWriteArrayList<DeviceInfo> deviceList) {
		if (isRunning) {
			DeviceInfo myDevice = ConnUtil.getInstance().getMyDevice(context);
			for (DeviceInfo info: deviceList){
				if (info.ipAddress.equals(myDevice.ipAddress)) {
					deviceList.remove(info);
					break;
				}
			}
			deviceList.add(0, myDevice);
			s_deviceCount = deviceList.size();
			if(context != null) {
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						listener.bottomIconStatusShow(DETECT_ONLINE_DEVICE, "");
					}
				});
			}
			// The list is published after the completion is posted, so the UI runnable can run
			// before this assignment.
			s_deviceInfos = deviceList;
		} else {
			if (context == null) {
				return;
			}
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					listener.resetButtomIcon();
				}
			});
		}
	}

	@Override
	public void onLoadWifiConnectCountStart(String wifi, CopyOnWriteArrayList<DeviceInfo> oldDeviceList) {
		if (context == null) {
			return;
		}
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isRunning) {
					// The count starts at 1 because the phone itself is always added to the final
					// list.
					listener.detectProgressShow(context.getString(R.string.yiba_device_count) + "1");
				} else {
					listener.resetButtomIcon();
				}
			}
		});
	}


	/**
	 * This only detaches from the scanner; resume attaches again.
	 */
	public void pause() {
		if (context != null) {
			WIFIConnectCountUtil.getInstance().removeListener(this);
		}
	}

	/**
	 * isRunning is cleared first, so callbacks already in flight reset the icon instead of
	 * reporting. Only the check named by WifiDetectFragment.curAnim is cancelled, and if its
	 * helper is null the method returns before resetStatus is posted.
	 */
	public void pauseDetect() {
		isRunning = false;
		if (WifiDetectFragment.curAnim == DETECT_SAFE) {
			if (safeDetectBiz == null) {
				return;
			}
			safeDetectBiz.pauseDetectAll();
		} else if (WifiDetectFragment.curAnim == DETECT_SPEED) {
			if (speedDetectBiz == null) {
				return;
			}
			speedDetectBiz.pauseDetect();
		} else if (WifiDetectFragment.curAnim == DETECT_ONLINE_DEVICE) {
			if (context == null) {
				return;
			}
			WIFIConnectCountUtil.getInstance().cancelStcanDeviceList();
		}
		if (context != null) {
			context.getWindow().getDecorView().post(new Runnable() {
				@Override
				public void run() {
					listener.resetStatus();
				}
			});
		}
	}

	/**
	 * After this, doDetect for the safety and speed checks, pauseDetect for them, and resume all
	 * return early.
	 */
	public void release() {
		safeDetectBiz = null;
		speedDetectBiz = null;
		if (context != null) {
			WIFIConnectCountUtil.getInstance().removeListener(this);
		}
		if (context != null && customReceiver != null) {
			context.unregisterReceiver(customReceiver);
		}
	}

	/**
	 * Does nothing after release(), since safeDetectBiz is null then, or without an activity.
	 */
	public void resume() {
		if (safeDetectBiz == null || context == null) {
			return;
		}
		WIFIConnectCountUtil.getInstance().init(context);
		WIFIConnectCountUtil.getInstance().addListener(this);
	}

	/**
	 * Implemented by WifiDetectFragment, which receives progress text, the completed check type,
	 * and reset and refresh requests.
	 */
	public interface OnDetectListener {
		void bottomIconStatusShow(int type, String text);

		void detectProgressShow(String text);

		void resetButtomIcon();

		void resetStatus();

		void updateShow();
	}

	/**
	 * 是否已经链接
	 */
	public static boolean isConnected;
	/**
	 * networkId
	 */
	public static int networkId = -1;
	/**
	 * 是否已经开启wifi
	 */
	public static boolean isOpenWifi;

	/**
	 * 自定义广播接收器
	 */
	public class CustomReceiver extends BroadcastReceiver {
		/**
		 * The custom action name that makes the receiver check whether Wi-Fi is open.
		 */
		public final static String MYRECEIVER = "myreceiver";

		@Override
		public void onReceive(Context context, Intent intent) {
			// The custom action recomputes isOpenWifi for the stored networkId. Every other
			// registered action, meaning the Wi-Fi state, supplicant and scan-result broadcasts,
			// asks the listener to refresh its display.
			if (TextUtils.equals(intent.getAction(), MYRECEIVER)) {
				if (ConnUtil.getInstance().isOpenWifi(context.getApplicationContext(), networkId)) {
					isOpenWifi = true;
				} else {
					isOpenWifi = false;
				}
			} else {
				listener.updateShow();
			}
		}
	}
}
