/*
 * Builds a password dialog with a share checkbox and a confirm button that unlocks once the input
 * is longer than seven characters. Builder gathers texts, listeners and the checkbox state. create
 * then inflates the layout and wires the eye toggle, text watcher and checkbox, plus a touch
 * listener that hides the keyboard. It also stores the input in a static field that the dialog
 * instance uses for closeKeyboard. Callers read the result from Builder.password and
 * Builder.check. The button handlers here never dismiss the dialog, so listeners must call close
 * or dismiss themselves. Analytics events are logged for the eye toggle and for each checkbox
 * change.
 */
package com.braterix.wifi.sdk.lib.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.braterix.analysis.YibaAnalysis;
import com.braterix.wifi.sdk.lib.R;
import com.braterix.wifi.sdk.lib.util.KeyBoardUtils;

public class ConnectWifiDialog extends BaseDialog {

    private Activity activity;
    /**
     * Static, so it is shared by all instances and points at the input from the most recent
     * create; releaseView sets it back to null.
     */
    private static EditText wifiInput;

    public ConnectWifiDialog(Context context) {
        super(context);
        this.activity = (Activity) context;
    }

    public static void releaseView() {
        wifiInput = null;
    }

    public ConnectWifiDialog(Context context, int theme) {
        super(context, theme);
        // The cast requires an Activity, and any other Context throws ClassCastException; close
        // uses the activity to run the dismiss on the UI thread.
        this.activity = (Activity) context;
    }

    /**
     * Hides the keyboard, then a worker thread waits about 300 ms and posts the dismiss to the UI
     * thread, giving the keyboard time to go first. An interrupted sleep only prints the stack
     * trace and leaves the dialog open.
     */
    public void close() {
        closeKeyboard();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(300);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ConnectWifiDialog.this.dismiss();
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Does nothing while the static input is null, for example after releaseView, or when there is
     * no context.
     */
    public void closeKeyboard() {
        if (wifiInput != null && getContext() != null) {
            //关闭键盘
            KeyBoardUtils.getInstance().closeKeybord(wifiInput, getContext());
        }
    }

    /**
     * BaseDialog hook; only the keyboard is closed here.
     */
    @Override
    protected void onTouchOutside() {
        closeKeyboard();
    }

    public static class Builder {

        private Activity context;
        private String message;
        private String left;
        private String right;
        /**
         * Public result field, refreshed with the trimmed text after every edit and null before
         * the first one; listeners read it when a button is tapped.
         */
        public String password;
        /**
         * Public, so listeners can read the final checkbox state; clicks flip it only when
         * checkboxEnable is true.
         */
        public boolean check = false;//是否勾选或选取分享
        /**
         * Defaults to false, which makes the checkbox display-only unless checkboxEnable(true) is
         * called.
         */
        private boolean checkboxEnable = false;//勾选框能否使用
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;
        /**
         * Kept on the Builder so the click listener created in create can swap its image.
         */
        private ImageView checkbox_image;

        public Builder(Activity context) {
            this.context = context;
        }

        //选中态
        public Builder check(boolean check) {
            // Sets the initial tick state; create reads it once to pick the image, and later
            // clicks flip this same field.
            this.check = check;
            return this;
        }

        //能否点击
        public Builder checkboxEnable(boolean checkboxEnable) {
            // Unless this is true, taps on the checkbox are ignored and check keeps the value
            // passed to check(boolean).
            this.checkboxEnable = checkboxEnable;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setLeftButton(String left) {
            this.left = left;
            return this;
        }

        public Builder setRightButton(String right) {
            this.right = right;
            return this;
        }

        public Builder setMessage(int message) {
            this.message = context.getString(message);
            return this;
        }

        public Builder setPositiveButton(
                DialogInterface.OnClickListener listener) {
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(
                DialogInterface.OnClickListener listener) {
            this.negativeButtonClickListener = listener;
            return this;
        }

        public ConnectWifiDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The Builder's Activity becomes the dialog's activity, which close needs to reach the
            // UI thread.
            final ConnectWifiDialog dialog = new ConnectWifiDialog(context, R.style.YiBa_Dialog);
            View layout = inflater.inflate(R.layout.yiba_dialog_normal_layout, null);
            TextView msg = layout.findViewById(R.id.yiba_message);
            TextView leftButton = layout.findViewById(R.id.yiba_leftButton);
            TextView rightButton = layout.findViewById(R.id.yiba_rightButton);
            ConnectWifiDialog.wifiInput = layout.findViewById(R.id.yiba_wifiInput);
            final ImageView yiba_eye_image = layout.findViewById(R.id.yiba_eye_image);
            checkbox_image = layout.findViewById(R.id.yiba_share_checkbox_image);
            final View view = layout.findViewById(R.id.yiba_wifi_inputline);
            // Colours the underline below the input; the text watcher reapplies the same colour on
            // every change.
            view.setBackgroundColor(context.getResources().getColor(R.color.yiba_title_bar_bg));

            // Requests the keyboard for the input during create, before the dialog is shown.
            KeyBoardUtils.getInstance().openKeybord(wifiInput, context);
            // Confirm stays disabled until the watcher sees more than seven characters.
            rightButton.setEnabled(false);

            yiba_eye_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() == null) {
                        v.setTag(false);
                    }
                    // The tag holds whether plain text is visible; a missing tag counts as masked,
                    // so the first tap reveals the password.
                    boolean selected = (boolean) v.getTag();
                    if (selected) {
                        yiba_eye_image.setImageResource(R.drawable.yiba_pass_close);
                        wifiInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    } else {
                        yiba_eye_image.setImageResource(R.drawable.yiba_pass_open);
                        wifiInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    }

                    v.setTag(!selected);

                    wifiInput.setSelection(wifiInput.getText().toString().length());

                    // Logs an analytics event on every tap, whether the password is being revealed
                    // or masked again.
                    YibaAnalysis.getInstance().event(context, "otherWiFi输入密码时显示明文");
                }
            });

            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            if (message != null) {
                msg.setText(message);
            }
            // No close call here: the left button only forwards BUTTON_NEGATIVE to the listener,
            // and the dialog and keyboard stay up until the listener closes them.
            if (negativeButtonClickListener != null) {
                leftButton.setOnClickListener(new View.OnClickListener() {
                    //没完成按钮的监听
                    @Override
                    public void onClick(View v) {
                        negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                });
            }

            // Likewise confirm only forwards BUTTON_POSITIVE; the listener can read
            // Builder.password and Builder.check and must dismiss the dialog itself.
            if (positiveButtonClickListener != null) {
                rightButton.setOnClickListener(new View.OnClickListener() {
                    //完成按钮的监听
                    @Override
                    public void onClick(View v) {
                        positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                });
            }

            if (!TextUtils.isEmpty(left)) {
                leftButton.setText(left);
            }
            if (!TextUtils.isEmpty(right)) {
                rightButton.setText(right);
            }

            /**
             * 监听事件
             */
            wifiInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {

                    // Restores the underline colour on every text change before the length check
                    // runs.
                    view.setBackgroundColor(context.getResources().getColor(R.color.yiba_title_bar_bg));
                    if (!TextUtils.isEmpty(arg0)) {
                        // Uses the untrimmed length: 7 characters disable confirm and grey it, 8
                        // enable it with the header colour, and an empty field disables it.
                        if (!(arg0.length() > 7)) {
                            //不完整
                            rightButton.setEnabled(false);
                            rightButton.setTextColor(context.getResources().getColor(R.color.yiba_dialog_cancel_grey));
                        } else {
                            //完整
                            rightButton.setTextColor(context.getResources().getColor(R.color.yiba_header_textcolor));
                            rightButton.setEnabled(true);
                        }
                    } else {
                        rightButton.setEnabled(false);
                        rightButton.setTextColor(context.getResources().getColor(R.color.yiba_dialog_cancel_grey));
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Trimming happens only here, so password can be shorter than the text that
                    // enabled confirm.
                    password = s.toString().trim();
                }
            });

            // The starting image is chosen from check at create time; calling check(boolean)
            // afterwards does not update an already created dialog.
            if (check) {
                checkbox_image.setImageResource(R.drawable.yiba_share_checkbox_selected);
            } else {
                checkbox_image.setImageResource(R.drawable.yiba_share_checkbox_unselected);
            }

            checkbox_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!checkboxEnable) return;
                    // The assignment inside the condition flips check first, then the image
                    // follows the new value; each branch logs its own analytics event.
                    if ((check = !check)) {
                        checkbox_image.setImageResource(R.drawable.yiba_share_checkbox_selected);
                        YibaAnalysis.getInstance().event(context, "otherWiFi取消分享确认框");
                    } else {
                        checkbox_image.setImageResource(R.drawable.yiba_share_checkbox_unselected);
                        YibaAnalysis.getInstance().event(context, "otherWiFi勾选分享确认框");
                    }
                }
            });

            // Any touch reaching the window's decor view hides the keyboard of the static input.
            dialog.getWindow().getDecorView()
                    .setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            //这里关闭键盘
                            KeyBoardUtils.getInstance().closeKeybord(wifiInput, context);
                            // Returning false leaves the touch unconsumed, so normal handling of
                            // the event continues.
                            return false;
                        }
                    });
            dialog.setContentView(layout);


            // The dialog is returned unshown; the caller must call show().
            return dialog;
        }
    }
}
