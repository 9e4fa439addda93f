/*
 * Stands in for Facebook Audience Network's AdError (com.facebook.ads.AdError): the error a failed
 * load hands to AdListener.onError.
 */
package com.facebook.ads;

public class AdError {

    /** The code a load answers with when the device has no network connection. */
    public static final int NETWORK_ERROR_CODE = 1000;

    /** The code a load answers with when it has no ad to give (here: an empty placement id). */
    public static final int NO_FILL_ERROR_CODE = 1001;

    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
