package com.braterix.ui.dialog;

import android.content.Context;

/**
 * The SDK's BaseDialog (a touch outside goes to onTouchOutside), which a touch outside its content
 * does not cancel.
 */
public abstract class BaseDialog extends com.braterix.wifi.sdk.lib.dialog.BaseDialog {

    public BaseDialog(Context context) {
        super(context);
        setCanceledOnTouchOutside(false);
    }

    public BaseDialog(Context context, int theme) {
        super(context, theme);
        setCanceledOnTouchOutside(false);
    }
}
