package com.braterix.speedtest;

public final class R {

	private R() {
		//资源类，防止本类被实例化
	}

}
