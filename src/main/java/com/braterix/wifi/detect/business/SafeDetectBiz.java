/*
 * Runs the ARP, DNS and SSL security checks in an ExecuteDetectionTask with the fragment's
 * activity and passes each status to DetectBiz. Every detectSafe call makes a new task and
 * replaces the stored one, so pauseDetectAll only cancels the latest task. When the fragment has
 * no activity, the task is created and stored but never started.
 */
package com.braterix.wifi.detect.business;

import android.os.AsyncTask;
import android.os.Build;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.braterix.wifi.detect.fragment.WifiDetectFragment;
import com.braterix.wifidetection.tasks.ExecuteDetectionTask;

public class SafeDetectBiz {
	/**
	 * 安全状态改变监听器
	 */
	OnSafeDetectListener listener;

	public SafeDetectBiz(Fragment fragment, DetectBiz listener) {
		this.fragment = (WifiDetectFragment) fragment;
		this.listener = listener;
	}

	ExecuteDetectionTask task;
	WifiDetectFragment fragment;

	public void detectSafe() {
		task = new ExecuteDetectionTask() {
			@Override
			public void onStatusChanged(int type, boolean isSafe) {
				listener.onSafeStatusChanged(type, isSafe);
			}
		};
		FragmentActivity activity = null;
		if (fragment != null) {
			activity = fragment.getActivity();
		}
		if (activity == null) {
			return;
		}
		// From API 11, executeOnExecutor with the thread pool lets this task run alongside other
		// AsyncTasks instead of waiting in the serial default queue.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, activity);
		} else {
			task.execute(activity);
		}

	}

	/**
	 * The task's own checks are cancelled first, and then the AsyncTask itself with interruption
	 * allowed.
	 */
	public void pauseDetectAll() {
		if (task != null) {
			// -1: 取消全部检测
			task.cancelCheck(ExecuteDetectionTask.CHECK_ALL);
			task.cancel(true);
		}
	}

	public interface OnSafeDetectListener {
		/**
		 * 安全状态改变
		 *
		 * @param type   安全类型: 1 ARP, 2 DNS, 3 SSL
		 * @param isSafe 当前type类型是否安全
		 */
		void onSafeStatusChanged(int type, boolean isSafe);
	}
}
