/*
 * Serializable holder for one ad request's timing and result values; all fields are public and
 * start at zero until set.
 */
package com.braterix.adlibrary.model;

import java.io.Serializable;

public class AdLocalTrace implements Serializable {
    public long requestStartTime = 0l;

    public long requestNeedTime = 0l;

    public int requestResult = 0;

    public int requestStatus = 0;

    public int position = 0;

    public int source = 0;

    public long showFragmentTime = 0l;

    public long impressionTime = 0l;

    public long clickTime = 0l;

    public long windowCloseTime = 0l;

}
