package com.braterix.speedtest;

/**
 * The upload test's count: each HandlerUpload worker adds the bodies it has sent, in KiB.
 */
class HttpUploadTest {
    static int uploadedKByte = 0;
}
