/*
 * Callbacks a speed test reports through: download progress, the final average speed, and an error
 * type when no test can run.
 */
package com.braterix.speedtest;

/**
 * 网络测速指令接口
 */
public interface ISpeedTestListener {

	enum ERROR_TYPE {
		/** 未找到任何网络测速服务器 */
		TYPE_NO_SERVER_HOST,
		/** 没有定位信息 */
		TYPE_NO_LOCATION,
		/** 无速度 */
		TYPE_NO_SPEED,
	}

	/** 当下载进度改变事件 */
	void onDownloadProgress(double speed);

	/** 当下载完成事件 */
	void onDownloadFinished(double avgSpeed);

	/** 找不到网络测速服务器 */
	void notFoundSpeedServer(ERROR_TYPE errorType);

}
