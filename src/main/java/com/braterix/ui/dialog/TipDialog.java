/*
 * Builds a two-button tip dialog. The nested Builder collects a message, two button labels and two
 * click listeners through chained setters. create then inflates the tip layout into a new
 * TipDialog with the custom dialog style and applies whatever was set to the message and button
 * views. The left view reports BUTTON_NEGATIVE and the right view BUTTON_POSITIVE to the
 * listeners, each time passing the dialog itself. All setters must run before create, because
 * create reads the fields only once. The onTouchOutside hook inherited from BaseDialog is
 * overridden with an empty body.
 */
package com.braterix.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braterix.ui.R;

public class TipDialog extends BaseDialog {

    public TipDialog(Context context) {
        super(context);
    }
    public TipDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Every field starts as null. In create, a null message or an empty label keeps the text that
     * the layout itself provides.
     */
    public static class Builder{

        private Context context;
        private String message;
        private String leftButtonText;
        private String rightButtonText;
        private DialogInterface.OnClickListener positiveButtonListener;
        private DialogInterface.OnClickListener negativeButtonListener;

        public Builder(Context context) {
            this.context = context;
        }

        public TipDialog create(){
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final TipDialog dialog = new TipDialog(context,R.style.YiBa_Dialog);
            // The layout is inflated with no parent, so its root layout attributes are not
            // resolved here. The addContentView call below gives it full width and wrap-content
            // height.
            View layout = inflater.inflate(R.layout.yiba_ad_dialog_tip_layout, null);
            TextView tipMessage = layout.findViewById(R.id.yiba_tip_message);
            TextView leftButton = layout.findViewById(R.id.yiba_tip_leftButton);
            TextView rightButton = layout.findViewById(R.id.yiba_tip_rightButton);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Only null keeps the layout's text, so an empty message still replaces it. The button
            // labels use isEmpty, which skips both null and "".
            if(message!=null){
                tipMessage.setText(message);
            }
            if(!TextUtils.isEmpty(leftButtonText)){
                leftButton.setText(leftButtonText);
            }

            if(!TextUtils.isEmpty(rightButtonText)){
                rightButton.setText(rightButtonText);
            }
            // With no listener, the view gets no click handler, so tapping it does nothing. Even
            // with one, the dialog is not dismissed automatically: the listener must call dismiss
            // on the DialogInterface it receives.
            if (positiveButtonListener != null) {
                rightButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The handler captures the final dialog, so the listener always gets this
                        // TipDialog instance.
                        positiveButtonListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                });
            }
            if (negativeButtonListener != null) {
                leftButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        negativeButtonListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                });
            }

            dialog.setContentView(layout);
            return dialog;
        }

        public Builder setLeftButtonText(String leftButtonText) {
            this.leftButtonText = leftButtonText;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setNegativeButton(DialogInterface.OnClickListener listener) {
            this.negativeButtonListener = listener;
            return this;
        }

        public Builder setPositiveButton(DialogInterface.OnClickListener listener) {
            this.positiveButtonListener = listener;
            return this;
        }

        public Builder setRightButtonText(String rightButtonText) {
            this.rightButtonText = rightButtonText;
            return this;
        }

        /**
         * getString returns plain text, so any styling in the resource is dropped.
         */
        public Builder setMessage(int message){
            // The resource is resolved at once against the builder's context, so the text follows
            // that context's configuration at the time of the call.
            this.message = context.getString(message);
            return this;
        }
    }

    @Override
    protected void onTouchOutside() {

    }
}
