package com.braterix.wifi.sdk.lib.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braterix.wifi.sdk.lib.R;

/**
 * Two-button message dialog. Touching outside does not close it.
 */
public class TipDialog extends BaseDialog {

	public static class Builder {
		private Context context;
		private String message;
		private String leftButtonText;
		private String rightButtonText;
		private DialogInterface.OnClickListener positiveButtonListener;
		private DialogInterface.OnClickListener negativeButtonListener;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Create the custom dialog
		 */
		public TipDialog create() {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final TipDialog dialog = new TipDialog(context, R.style.YiBa_Dialog);
			// Clicks never dismiss this dialog by themselves. A listener has to call dismiss if
			// the dialog should close.
			View layout = inflater.inflate(R.layout.yiba_dialog_tip_layout, null);
			TextView messageText = layout.findViewById(R.id.yiba_tip_message);
			TextView leftButton = layout.findViewById(R.id.yiba_tip_leftButton);
			TextView rightButton = layout.findViewById(R.id.yiba_tip_rightButton);
			// set the dialog view
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// set the message
			if (message != null) {
				messageText.setText(message);
			}

			// left button text
			if (!TextUtils.isEmpty(leftButtonText)) {
				leftButton.setText(leftButtonText);
			}
			// right button text
			if (!TextUtils.isEmpty(rightButtonText)) {
				rightButton.setText(rightButtonText);
			}
			// set the Right button
			if (positiveButtonListener != null) {
				// A button with no listener gets no click handler, so tapping it does nothing.
				rightButton.setOnClickListener(new android.view.View.OnClickListener() {
					public void onClick(View v) {
						positiveButtonListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
					}
				});
			}
			// set the Left button
			if (negativeButtonListener != null) {
				leftButton.setOnClickListener(new android.view.View.OnClickListener() {
					public void onClick(View v) {
						negativeButtonListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
					}
				});
			}
			dialog.setContentView(layout);
			return dialog;
		}

		/**
		 * Set the Left button text
		 * 
		 * @param message
		 */
		public Builder setLeftButtonText(String message) {
			this.leftButtonText = message;
			return this;
		}

		/**
		 * Set the Message from String
		 * 
		 * @param message
		 */
		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * Set the Negative button listener
		 * 
		 * @param listener
		 */
		public Builder setNegativeButton(DialogInterface.OnClickListener listener) {
			this.negativeButtonListener = listener;
			return this;
		}

		/**
		 * Set the positive button listener
		 * 
		 * @param listener
		 */
		public Builder setPositiveButton(DialogInterface.OnClickListener listener) {
			this.positiveButtonListener = listener;
			return this;
		}

		/**
		 * Set the Right button text
		 * 
		 * @param message
		 */
		public Builder setRightButtonText(String message) {
			this.rightButtonText = message;
			return this;
		}

		/**
		 * Set the Message from resource
		 * 
		 * @param message
		 */
		public Builder setMessage(int message) {
			// getString returns plain text, so any styling in the resource is dropped.
			this.message = context.getString(message);
			return this;
		}

	}

	public TipDialog(Context context, int theme) {
		super(context, theme);
	}

	public TipDialog(Context context) {
		super(context);
	}

	@Override
	protected void onTouchOutside() {
		// 空实现不可点击外部自动关闭此Dialog
	}

}
