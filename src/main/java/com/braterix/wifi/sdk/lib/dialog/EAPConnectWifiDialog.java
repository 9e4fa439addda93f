/*
 * Builds and runs a dialog that collects an EAP Wi-Fi identity and password, plus an EAP method
 * and a phase-2 choice from two spinners. Builder.create inflates the layout, wires every listener
 * and returns the dialog. The user's entries flow back into the Builder's fields, where its
 * getters read them. The two text fields are held in static fields shared by all instances, so the
 * most recently created dialog owns them until releaseView clears them. The positive button stays
 * disabled until both fields hold text, and close hides the keyboards before a delayed dismiss.
 */
package com.braterix.wifi.sdk.lib.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.braterix.wifi.sdk.lib.R;
import com.braterix.wifi.sdk.lib.util.KeyBoardUtils;

public class EAPConnectWifiDialog extends BaseDialog {
    /**
     * Static, so each create call reassigns it, and close, closeKeyboard and the watchers read it;
     * it is null after releaseView.
     */
    private static EditText wifiInput;// 密码框
    private static EditText wifiIdentity;// 账号框
    private Activity activity;

    /**
     * The context is cast to Activity, so any other kind of Context throws ClassCastException;
     * close later needs the activity to post the dismiss onto its UI thread.
     */
    public EAPConnectWifiDialog(Context context) {
        super(context);
        this.activity = (Activity) context;
    }

    public EAPConnectWifiDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.activity = (Activity) context;
    }

    /**
     * After this, closeKeyboard skips both fields, and each text watcher treats the other field as
     * empty, which keeps the right button disabled.
     */
    public static void releaseView() {
        wifiInput = null;
        wifiIdentity = null;
    }

    /**
     * Hides the keyboards at once, then a background thread sleeps about 300 ms and posts the
     * dismiss onto the activity's UI thread.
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
                            EAPConnectWifiDialog.this.dismiss();
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }

    /**
     * Each field is null-checked because releaseView may already have cleared the shared static
     * references.
     */
    public void closeKeyboard() {
        if (wifiInput != null && getContext() != null) {
            KeyBoardUtils.getInstance().closeKeybord(wifiInput, getContext());
        }
        if (wifiIdentity != null && getContext() != null) {
            KeyBoardUtils.getInstance().closeKeybord(wifiIdentity, getContext());
        }
    }

    /**
     * Override of the BaseDialog hook; here it only hides the keyboards and leaves the dialog
     * open.
     */
    @Override
    protected void onTouchOutside() {
        closeKeyboard();
    }

    /**
     * Holds texts, listeners and flags for create. After create it also receives the user's
     * identity, password, EAP method and phase-2 values, which the getters return; each is null
     * until entered or selected.
     */
    public static class Builder {
        /**
         * Checkbox state, set first by check(boolean) and flipped by taps on the checkbox image
         * only while checkboxEnable is true.
         */
        public boolean check = false;
        private Activity context;
        private String message;// 提示内容
        private String left;// 左边按钮内容
        private String right;// 右边按钮内容
        private boolean checkboxEnable = false;
        private ImageView checkbox_image;
        private ScrollView scrollView;
        private DialogInterface.OnClickListener positiveButtonClickListener, negativeButtonClickListener;
        private String identity;// 账号
        private String password;// 密码
        private String phase2;
        private String eap_method;
        private boolean isError = false;

        /**
         * @param isError 是否是错误重新连接
         */
        public Builder(Activity context, boolean isError) {
            this.context = context;
            this.isError = isError;
        }

        /**
         * Runs only for a retry after a failure: it paints both underline views red, shows the
         * error tip and moves focus to it.
         */
        private void setErrorView(View layout) {
            if (isError) {
                View yiba_wifi_username_line = layout.findViewById(R.id.yiba_wifi_username_line);// 账号下面的线
                View yiba_wifi_inputline = layout.findViewById(R.id.yiba_wifi_inputline);// 密码下面的线
                TextView wrong_tip = layout.findViewById(R.id.wrong_tip);// 错误提示
                yiba_wifi_username_line.setBackgroundColor(Color.RED);
                yiba_wifi_inputline.setBackgroundColor(Color.RED);
                wrong_tip.setVisibility(View.VISIBLE);
                wrong_tip.setFocusable(true);
                wrong_tip.setFocusableInTouchMode(true);
                wrong_tip.requestFocus();
            }
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(int message) {
            // getString returns plain text, so any styling in the resource is dropped.
            this.message = context.getString(message);
            return this;
        }

        /**
         * 左按钮内容
         */
        public Builder setLeftButton(String left) {
            this.left = left;
            return this;
        }

        public Builder check(boolean check) {
            this.check = check;
            return this;
        }

        /**
         * 右按钮内容
         */
        public Builder setRightButton(String right) {
            this.right = right;
            return this;
        }

        public Builder checkboxEnable(boolean enable) {
            this.checkboxEnable = enable;
            return this;
        }

        public Builder setPositiveButton(DialogInterface.OnClickListener listener) {
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(DialogInterface.OnClickListener listener) {
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * Texts, listeners and the check state are read once here, so the setters must be called
         * before create; a later setter call does not change this dialog. Each call also
         * overwrites the shared static fields with the new layout's views.
         */
        public EAPConnectWifiDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            final EAPConnectWifiDialog dialog = new EAPConnectWifiDialog(context,
                    R.style.YiBa_Dialog);
            View layout = inflater.inflate(R.layout.yiba_dialog_eap_layout, null);
            final TextView message = layout.findViewById(R.id.yiba_message);
            final TextView leftButton = layout.findViewById(R.id.yiba_leftButton);
            final TextView rightButton = layout.findViewById(R.id.yiba_rightButton);
            final View passwordLine = layout.findViewById(R.id.yiba_wifi_inputline);// 密码下面的线
            wifiInput = layout.findViewById(R.id.yiba_wifiInput);// 密码
            wifiIdentity = layout.findViewById(R.id.yiba_wifi_username);// 账号
            final ImageView eyeImage = layout.findViewById(R.id.yiba_eye_image);
            checkbox_image = layout.findViewById(R.id.yiba_share_checkbox_image);
            scrollView = layout.findViewById(R.id.yiba_wifi_scroll);
            Spinner eapSecuritySpinner = layout.findViewById(R.id.eap_security);
            Spinner eapPhase2Spinner = layout.findViewById(R.id.eap_phase2);
            setErrorView(layout);
            // 打开软键盘
            KeyBoardUtils.getInstance().openKeybord(wifiInput, context);
            // Only the text watchers below enable it again, and only once both fields are
            // non-empty.
            rightButton.setEnabled(false);// 默认右按钮不允许点击
            eyeImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The tag records whether the password is shown in plain text, and a missing
                    // tag counts as hidden. So the first tap reads isShow false, sets the open-eye
                    // icon and HideReturnsTransformationMethod, then stores true.
                    if (v.getTag() == null) {
                        v.setTag(false);
                    }
                    if (wifiInput == null && eyeImage == null) {
                        dialog.close();
                    }
                    boolean isShow = (boolean) v.getTag();
                    if (isShow) {
                        eyeImage.setImageResource(R.drawable.yiba_pass_close);// 可见
                        wifiInput.setTransformationMethod(
                                PasswordTransformationMethod.getInstance());
                    } else {
                        eyeImage.setImageResource(R.drawable.yiba_pass_open);// 不可见
                        wifiInput.setTransformationMethod(
                                HideReturnsTransformationMethod.getInstance());
                    }
                    v.setTag(!isShow);
                    // Puts the cursor back at the end of the text after the transformation
                    // changes.
                    wifiInput.setSelection(wifiInput.getText().toString().length());
                }
            });

            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            // 设置dialog的一些属性--start
            Display dis = context.getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            // Example: on a 1920 by 1080 display the window gets height (int)(1920*0.4) = 768 and
            // width (int)(1080*0.85) = 918; the cast drops any fraction.
            lp.height = (int) (dis.getHeight() * 0.4);// 设置高度占屏幕高度的0.4
            lp.width = (int) (dis.getWidth() * 0.85);// 设置宽度占屏幕宽度的0.85
            dialog.getWindow().setAttributes(lp);
            // 设置dialog的一些属性--end

            // set the message
            if (this.message != null) {
                message.setText(this.message);
            }

            // set the leftButton
            if (negativeButtonClickListener != null) {
                leftButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                });
            }
            // set the rightButton
            if (positiveButtonClickListener != null) {
                rightButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                });
            }

            // 设置左右按钮 没有默认值
            if (!TextUtils.isEmpty(left)) {
                // Null or empty text leaves the label from the layout unchanged.
                leftButton.setText(left);
            }
            if (!TextUtils.isEmpty(right)) {
                rightButton.setText(right);
            }

            wifiInput.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The button needs both fields, so while the identity is empty any password
                    // change keeps it disabled and grey.
                    if (wifiIdentity == null || TextUtils.isEmpty(wifiIdentity.getText())) {
                        rightButton.setEnabled(false);
                        rightButton.setTextColor(context.getResources()
                                .getColor(R.color.yiba_rippelcolor));
                        return;
                    }

                    // Once the identity is filled, typing a password restores the password
                    // underline colour and hint, undoing the red look that setErrorView gave the
                    // password line; the identity line keeps its colour.
                    if (passwordLine != null && wifiInput != null) {
                        passwordLine.setBackgroundColor(context.getResources()
                                .getColor(R.color.yiba_header_textcolor));
                        wifiInput.setHintTextColor(
                                context.getResources().getColor(R.color.yiba_item_content));
                        wifiInput.setHint(R.string.yiba_password_imput_hint);
                    }
                    // The check uses the raw text, while afterTextChanged stores it trimmed. So
                    // with an identity present, a password of only spaces enables the button and
                    // leaves password as "".
                    if (!TextUtils.isEmpty(s) && s.length() > 0) {
                        rightButton.setTextColor(context.getResources()
                                .getColor(R.color.yiba_header_textcolor));
                        rightButton.setEnabled(true);
                    } else {
                        rightButton.setEnabled(false);
                        rightButton.setTextColor(
                                context.getResources().getColor(R.color.yiba_rippelcolor));
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    password = s.toString().trim();
                }
            });
            wifiIdentity.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Mirrors the password watcher. Typing identity "bob" while the password is
                    // empty keeps the button disabled; typing a password afterwards enables it
                    // through the password watcher.
                    if (wifiInput == null || TextUtils.isEmpty(wifiInput.getText())) {
                        rightButton.setEnabled(false);
                        rightButton.setTextColor(context.getResources()
                                .getColor(R.color.yiba_rippelcolor));
                        return;
                    }
                    if (!TextUtils.isEmpty(s) && s.length() > 0) {
                        rightButton.setTextColor(context.getResources()
                                .getColor(R.color.yiba_header_textcolor));
                        rightButton.setEnabled(true);
                    } else {
                        rightButton.setEnabled(false);
                        rightButton.setTextColor(
                                context.getResources().getColor(R.color.yiba_rippelcolor));
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Stored trimmed, so leading or trailing spaces never reach getIdentity.
                    identity = s.toString().trim();
                }
            });
            // Each selection stores the adapter item cast to String, so the spinner's adapter must
            // supply String items or the cast throws ClassCastException.
            eapSecuritySpinner
                    .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                                   long id) {
                            //返回加密方式值
                            String eapMethod = (String) parent.getAdapter().getItem(pos);
                            setEap_method(eapMethod);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parentView) {
                        }
                    });

            // Same pattern for phase 2; onNothingSelected keeps the last stored value.
            eapPhase2Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    String phase2 = (String) parent.getAdapter().getItem(pos);
                    setPhase2(phase2);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                }
            });
            // The initial image follows check as passed to check(boolean), even when
            // checkboxEnable is false.
            if (check) {
                checkbox_image.setImageResource(R.drawable.yiba_share_checkbox_selected);
            } else {
                checkbox_image.setImageResource(R.drawable.yiba_share_checkbox_unselected);
            }

            checkbox_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!checkboxEnable) {
                        return;
                    }
                    // The assignment flips check and then tests the new value: false becomes true
                    // and shows the selected image.
                    if (check = !check)
                        checkbox_image.setImageResource(R.drawable.yiba_share_checkbox_selected);
                    else
                        checkbox_image.setImageResource(R.drawable.yiba_share_checkbox_unselected);
                }
            });
            //点击非弹窗区域关闭软键盘
            dialog.getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (wifiInput != null && context != null) {
                        KeyBoardUtils.getInstance().closeKeybord(wifiInput, context);
                    }
                    if (wifiIdentity != null && context != null) {
                        KeyBoardUtils.getInstance().closeKeybord(wifiIdentity, context);
                    }
                    // Returning false leaves the event unconsumed, so the touch still reaches the
                    // usual handling after the keyboards close.
                    return false;
                }
            });
            dialog.setContentView(layout);
            return dialog;

        }

        /**
         * Set by the security spinner; null until a selection is reported.
         */
        public String getEap_method() {
            return eap_method;
        }

        public void setEap_method(String eap_method) {
            this.eap_method = eap_method;
        }

        public String getPhase2() {
            return phase2;
        }

        public void setPhase2(String phase2) {
            this.phase2 = phase2;
        }

        public String getIdentity() {
            return identity;
        }

        public void setIdentity(String identity) {
            this.identity = identity;
        }

        /**
         * Trimmed password from the last text change; null if the field was never edited.
         */
        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }
    }
}
