/*
 * Shows and hides the soft keyboard through the system InputMethodManager, using one shared
 * instance.
 */
package com.braterix.wifi.sdk.lib.util;

import android.content.Context;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Description:安全方式打开,关闭键盘
 */

public class KeyBoardUtils {

    private KeyBoardUtils() {

    }

    /**
     * The holder class is initialized on the first getInstance call, so the instance is created
     * lazily and once, guarded by JVM class initialization.
     */
    static class SingleHolder {
        private static KeyBoardUtils keyBoardUtils = new KeyBoardUtils();
    }

    public static KeyBoardUtils getInstance() {
        return SingleHolder.keyBoardUtils;
    }

    public void closeKeybord(EditText editText, Context mContext) {
        InputMethodManager imm = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 places no restriction, so the keyboard hides even if it was shown explicitly.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Variant for callers that hold only a window token.
     */
    public void closeKeybord(IBinder token, Context mContext) {
        InputMethodManager imm = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(token, 0);
    }

    public void openKeybord(EditText mEditText, Context mContext) {
        InputMethodManager imm = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED requests the keyboard without an explicit user action. It is followed by a
        // toggle call with SHOW_FORCED and HIDE_IMPLICIT_ONLY.
        imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                InputMethodManager.HIDE_IMPLICIT_ONLY);
    }
}
