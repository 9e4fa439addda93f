/*
 * Upload worker for the speed test. It repeatedly POSTs a 150 KiB zero-filled buffer over HTTPS,
 * waiting for each response, and adds 150 to HttpUploadTest.uploadedKByte per request until about
 * eight seconds have passed since run began.
 */
package com.braterix.speedtest;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.DataOutputStream;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

class HandlerUpload extends Thread {

	URL url;

	public HandlerUpload(URL url) {
		this.url = url;
	}

	public void run() {

		byte[] buffer = new byte[1024 * 150];
		long timeStart = System.currentTimeMillis();
		HttpsURLConnection huc = null;
		DataOutputStream dos = null;
		try {

			while (true) {

				// The cast needs an https URL; any other scheme throws, and the catch logs it and
				// ends the thread.
				huc = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(url
						.openConnection());

				huc.setDoOutput(true);
				huc.setRequestMethod("POST");
				huc.setRequestProperty("Connection", "Keep-Alive");
				huc.setSSLSocketFactory((SSLSocketFactory) SSLSocketFactory.getDefault());
				huc.setHostnameVerifier(new HostnameVerifier() {
					@Override
					public boolean verify(String s, SSLSession sslSession) {
						return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
					}
				});
				huc.connect();

				dos = new DataOutputStream(huc.getOutputStream());

				dos.write(buffer, 0, buffer.length);
				dos.flush();
				// Reading the response code waits for the server, so a request is counted only
				// after it has been answered.
				huc.getResponseCode();

				int uploaded = HttpUploadTest.uploadedKByte;
				// Kbyte conversion
				uploaded += (buffer.length / 1024);
				long timeEnd = System.currentTimeMillis();

				HttpUploadTest.uploadedKByte = uploaded;
				// Checked after counting, so the request that crosses 8000 ms still counts; its
				// stream and connection are then closed in finally.
				if (((double) (timeEnd - timeStart) / 1000) >= 8) {
					break;
				}

				dos.close();
				huc.disconnect();
			}

		} catch (Exception e) {

			e.printStackTrace();
		} finally {
			try {
				if (dos != null) {
					dos.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (huc != null) {
				huc.disconnect();
			}
		}

		return;
	}
}
