/*
 * Builds a modal dialog with a password field, and dismisses it a short delay after either button
 * is tapped. The confirm button unlocks only once the entered text is longer than seven
 * characters. Builder collects texts and listeners, then create inflates the layout and wires the
 * eye toggle, the buttons and a text watcher. It also stores the input in a static slot that the
 * dialog instance reads to close the keyboard. Because that slot is static, every instance sees
 * the input of the most recently created dialog until releaseView clears it. Callers get the typed
 * value from Builder.password, refreshed after each edit.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.braterix.wifi.sdk.lib.R;
import com.braterix.wifi.sdk.lib.util.KeyBoardUtils;

public class CancelShareWifiDialog extends BaseDialog {

    private Activity activity;
    /**
     * Static, so all instances share it and it holds the input inflated by the last call to
     * create; closeKeyboard does nothing while it is null.
     */
    private static EditText wifiInput;

    public CancelShareWifiDialog(Context context) {
        super(context);
        // The cast requires an Activity, and any other Context throws ClassCastException here;
        // close later needs the activity to post the dismiss back to the UI thread.
        this.activity = (Activity) context;
    }


    /**
     * Drops the static reference to the input, so closeKeyboard does nothing until create assigns
     * a new one.
     */
    public static void releaseView(){
        wifiInput = null;
    }

    public CancelShareWifiDialog(Context context, int theme) {
        super(context, theme);
        this.activity = (Activity) context;
    }

    /**
     * Closes the keyboard first, then a short-lived worker thread waits about 300 ms and posts the
     * dismiss to the UI thread, so the keyboard can hide before the window goes. If the sleep is
     * interrupted, only the stack trace is printed and the dialog stays open.
     */
    public void close(){
        closeKeyboard();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(300);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CancelShareWifiDialog.this.dismiss();
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void closeKeyboard() {
        if(wifiInput!=null && getContext()!=null) {
            KeyBoardUtils.getInstance().closeKeybord(wifiInput, getContext());
        }
    }

    /**
     * Hook from BaseDialog; here it only hides the keyboard and leaves any dismissal to
     * BaseDialog.
     */
    @Override
    protected void onTouchOutside() {
        closeKeyboard();
    }

    public static class Builder {

        private Activity context;
        private String message;
        private String dialogTipMes;
        private String left;
        private String right;
        /**
         * Public so callers can read the trimmed input, typically inside a button listener; stays
         * null until the first edit.
         */
        public String password;
        /**
         * Assigned only inside create, so setDialogRedTips called before create has no effect;
         * afterwards it changes the visibility of the inflated view directly.
         */
        private TextView dialogRedTips;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;

        public Builder(Activity context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Expects a View visibility constant such as View.VISIBLE or View.GONE.
         */
        public Builder setDialogRedTips(int visibility){

            if(dialogRedTips!=null){
                dialogRedTips.setVisibility(visibility);
            }
            return this;
        }

        public Builder setDialogRedTipsText(String dialogTipMes){
            this.dialogTipMes = dialogTipMes;
            return this;
        }

        public Builder setLeftButton(String left){
            this.left = left;
            return this;
        }
        public Builder setRightButton(String right){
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

        public CancelShareWifiDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The dialog gets the Builder's Activity, which close relies on to reach the UI
            // thread.
            final CancelShareWifiDialog dialog = new CancelShareWifiDialog(context, R.style.YiBa_Dialog);
            View layout = inflater.inflate(R.layout.yiba_dialog_cancle_share, null);
            TextView msg = layout.findViewById(R.id.yiba_message);
            final TextView leftButton = layout.findViewById(R.id.yiba_leftButton);
            dialogRedTips = layout.findViewById(R.id.yiba_wrong_passwd_tips);
            final TextView rightButton = layout.findViewById(R.id.yiba_rightButton);
            // Overwrites the static field, so an older dialog of this class now targets this new
            // input when closing the keyboard.
            CancelShareWifiDialog.wifiInput = layout.findViewById(R.id.yiba_wifiInput);
            final ImageView yiba_eye_image = layout.findViewById(R.id.yiba_eye_image);
            // Requests the soft keyboard for the input during create, before the caller shows the
            // dialog.
            KeyBoardUtils.getInstance().openKeybord(wifiInput,context);

            // Confirm starts disabled; only the text watcher below enables it, once the input is
            // long enough.
            rightButton.setEnabled(false);

            // An unset tip text becomes an empty string instead of keeping the layout's default
            // text.
            dialogRedTips.setText(dialogTipMes != null ? dialogTipMes : "");

            yiba_eye_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag records whether plain text is showing; an untagged view counts as
                    // masked, so the first tap reveals the password and sets the tag to true.
                    if (v.getTag() == null) {
                        v.setTag(false);
                    }
                    boolean selected = (boolean) v.getTag();
                    if(selected){
                        yiba_eye_image.setImageResource(R.drawable.yiba_pass_close);
                        wifiInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }else{
                        yiba_eye_image.setImageResource(R.drawable.yiba_pass_open);
                        wifiInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    }

                    v.setTag(!selected);

                    // Keeps the cursor at the end of the text after the switch, e.g. position 10
                    // for a 10-character entry.
                    wifiInput.setSelection(wifiInput.getText().toString().length());
                }
            });

            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            if (message != null) {
                msg.setText(message);
            }
            // Without a negative listener the left button gets no click handler at all; with one,
            // close runs first, so dismissal is already scheduled when the listener is called.
            if(negativeButtonClickListener != null){
                leftButton.setOnClickListener(new View.OnClickListener() {
                    //没完成按钮的监听
                    @Override
                    public void onClick(View v) {
                        dialog.close();
                        negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                });
            }

            // Confirm uses the same order: the keyboard closes and dismissal is scheduled, then
            // the listener runs and can still read Builder.password.
            if(positiveButtonClickListener != null){
                rightButton.setOnClickListener(new View.OnClickListener() {
                    //完成验证
                    @Override
                    public void onClick(View v) {
                        dialog.close();
                        positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                });
            }

            // Null or empty labels keep the button texts defined in the layout.
            if (!TextUtils.isEmpty(left)) {
                leftButton.setText(left);
            }
            if (!TextUtils.isEmpty(right)) {
                rightButton.setText(right);
            }

            /**
             * 输入框事件监听
             */
            wifiInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
                    if (!TextUtils.isEmpty(arg0)) {
                        // Counts the raw, untrimmed text: 7 characters keep confirm disabled and
                        // grey, while 8 enable it with the header colour. Spaces count too, so
                        // seven spaces plus "a" enable it while password becomes just "a".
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
                    // Trimmed after the length check, so password can be shorter than the text
                    // that enabled the confirm button.
                    password = s.toString().trim();
                }
            });

            dialog.setContentView(layout);
            // The dialog is returned without being shown; the caller must call show().
            return dialog;
        }
    }
}
