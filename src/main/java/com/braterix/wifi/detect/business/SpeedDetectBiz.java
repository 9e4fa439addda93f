package com.braterix.wifi.detect.business;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.braterix.speedtest.ISpeedTestListener;
import com.braterix.speedtest.SpeedTestUtils;
import com.braterix.wifi.detect.fragment.WifiDetectFragment;

/**
 * Runs one download speed test and watches it with a 10 s timeout.
 */
public class SpeedDetectBiz {
	/**
	 * 开始状态
	 */
	public static final int SPEED_STATUS_START = 0;
	/**
	 * 进度状态
	 */
	public static final int SPEED_STATUS_PROGRESS = 1;
	/**
	 * 完成状态
	 */
	public static final int SPEED_STATUS_DONE = 2;
	/**
	 * 超时状态
	 */
	public static final int SPEED_STATUS_TIME_OUT = 8;
	/**
	 * 错误状态
	 */
	public static final int SPEED_STATUS_ERROR = 9;
	SpeedTestUtils speedUtil;
	private long startTime;
	/**
	 * Timeout in milliseconds: 10 * 1000 = 10000.
	 */
	private final static int TIME_OUT = 10 * 1000;
	private Context context;
	/**
	 * 是否超时
	 */
	private volatile boolean isTimeOut = true;
	/**
	 * Number of the current run, so a watchdog of an earlier run stays silent.
	 */
	private volatile int runCount;
	private WifiDetectFragment fragment;

	private SpeedDetectBiz.OnSpeedChangedListener listener;

	/**
	 * context must be an Activity, because the callbacks cast it in order to post to the UI
	 * thread.
	 */
	public SpeedDetectBiz(Context context, DetectBiz listener) {
		this.context = context;
		this.listener = listener;
		registSpeedListener();
	}

	private void registSpeedListener() {
		speedUtil = new SpeedTestUtils();
		speedUtil.initSpeedTest(new ISpeedTestListener() {
			@Override
			public void notFoundSpeedServer(final ISpeedTestListener.ERROR_TYPE error) {
				if (context != null) {
					((Activity) context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Log.e("speed->", "error:" + String.valueOf(error));
							listener.onDownloadSpeedChanged(0, SPEED_STATUS_ERROR);
						}
					});
				}
			}

			@Override
			public void onDownloadFinished(final double finalSpeed) {
				// Cleared before posting, so the watchdog thread sees the finish as soon as
				// possible.
				isTimeOut = false;
				if (context != null) {
					((Activity) context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Log.e("speed->", "finalspeed:" + finalSpeed);
							listener.onDownloadSpeedChanged((float) finalSpeed, SPEED_STATUS_DONE);
						}
					});
				}
			}

			@Override
			public void onDownloadProgress(final double speed) {
				if (context != null) {
					((Activity) context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Log.e("speed->", "speed:" + speed);
							listener.onDownloadSpeedChanged((float) speed, SPEED_STATUS_PROGRESS);
						}
					});
				}
			}
		});
	}

	/**
	 * The flag is reset first so the watchdog can tell whether this run finished. Each call starts
	 * its own watchdog, and all of them share one flag. An error callback does not clear the flag,
	 * so a timeout is still reported 10 s later. Only the watchdog of the latest run reports. The
	 * timeout is delivered from the watchdog thread, not the UI thread.
	 */
	public void detectDownloadSpeed() {
		isTimeOut = true;
		final int myRun = ++runCount;
		listener.onDownloadSpeedChanged(0, SPEED_STATUS_START);
		speedUtil.startTest();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(TIME_OUT);
					if (isTimeOut && myRun == runCount) {
						listener.onDownloadSpeedChanged(0, SPEED_STATUS_TIME_OUT);
						pauseDetect();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	public void pauseDetect() {
		if (speedUtil != null) {
			speedUtil.cancelSpeedTest();
		}
	}

	/**
	 * Restarts the test from the beginning with a new timeout.
	 */
	public void resumeDetect() {
		detectDownloadSpeed();
	}

	public interface OnSpeedChangedListener {
		/**
		 * 速度改变
		 *
		 * @param rate   速度
		 * @param status 速度检测的状态,{@link SpeedDetectBiz} :SPEED_STATUS_START SPEED_STATUS_PROGRESS SPEED_STATUS_DONE SPEED_STATUS_TIME_OUT SPEED_STATUS_ERROR
		 */
		void onDownloadSpeedChanged(float rate, int status);
	}
}
