/*
 * Builds and runs a password-entry dialog. The nested Builder gathers the message, button texts,
 * listeners and flags, then create() inflates the layout and wires up the input, the visibility
 * toggle, the checkbox and both buttons. While the user types, a text watcher keeps the Builder's
 * public password field in sync and enables the right button only for longer input. A button click
 * first calls close(), which hides the keyboard and dismisses the dialog 300 ms later on the UI
 * thread, and then hands the dialog to the caller's listener. The dialog must be given an
 * Activity, because close() posts back through it.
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.braterix.wifi.sdk.lib.R;
import com.braterix.wifi.sdk.lib.util.KeyBoardUtils;

public class ShareWifiDialog extends BaseDialog {
	public static class Builder {
		private Activity context;
		private String message;
		private boolean show;
		/**
		 * Trimmed text of the input, updated after each edit; callers read it from their button
		 * listener, which runs before the dialog is dismissed.
		 */
		public String password;
		private String left;
		private String right;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;
		/**
		 * Checkbox state: create() uses it to pick the first image, and each click flips it when
		 * checkboxEnable is true, so callers read the final choice here.
		 */
		public boolean check = false;
        /**
         * When false, clicks on the checkbox are ignored and check keeps the value given to
         * check().
         */
        private boolean checkboxEnable = false;
		private ImageView checkbox_image;

		public Builder(Activity context) {
			this.context = context;
		}

		public Builder check(boolean val) {
			this.check = val;
			return this;
		}

		public Builder checkboxEnable(boolean val) {
			this.checkboxEnable = val;
			return this;
		}

		/**
		 * Create the custom dialog
		 */
		public ShareWifiDialog create() {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final ShareWifiDialog dialog = new ShareWifiDialog(context, R.style.YiBa_Dialog);
			View layout = inflater.inflate(R.layout.yiba_dialog_normal_layout, null);
			TextView messageText = layout.findViewById(R.id.yiba_message);
			TextView leftButton = layout.findViewById(R.id.yiba_leftButton);
			final TextView rightButton = layout.findViewById(R.id.yiba_rightButton);
			// Each dialog keeps its own input, which close() and closeKeyboard() act on.
			final EditText wifiInput = layout.findViewById(R.id.yiba_wifiInput);
			dialog.inputView = wifiInput;
			final ImageView yiba_eye_image = layout.findViewById(R.id.yiba_eye_image);
			checkbox_image = layout.findViewById(R.id.yiba_share_checkbox_image);
			final View inputLine = layout.findViewById(R.id.yiba_wifi_inputline);
			inputLine.setBackgroundColor(context.getResources().getColor(R.color.yiba_title_bar_bg));
			
			// Asks for the soft keyboard on the input as soon as the dialog is built, before it is
			// shown.
			KeyBoardUtils.getInstance().openKeybord(wifiInput, context);

			// Starts disabled because the input is empty; the text watcher below enables it.
			rightButton.setEnabled(false);

			/**
			 * toggle password visibility
			 */
			yiba_eye_image.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tag holds whether the password is visible; an icon that was never
					// clicked has no tag, so it counts as hidden.
					if (v.getTag() == null) {
						v.setTag(false);
					}
					boolean state = (boolean) v.getTag();
					if (state) {
						yiba_eye_image.setImageResource(R.drawable.yiba_pass_close);
						wifiInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
					} else {
						yiba_eye_image.setImageResource(R.drawable.yiba_pass_open);
						wifiInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					}
					v.setTag(!state);
					// Puts the cursor back at the end of the text after the transformation method
					// is swapped.
					wifiInput.setSelection(wifiInput.getText().toString().length());
				}
			});
			// set the dialog view
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// set the message
			if (message != null) {
				messageText.setText(message);
			}
			// set the Left button
			if (negativeButtonClickListener != null) {
				leftButton.setOnClickListener(new android.view.View.OnClickListener() {
					public void onClick(View v) {
						// close() only schedules the dismissal, so the listener runs while the
						// dialog is still showing and can still read password and check.
						dialog.close();
						negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
					}
				});
			}
			// set the Right button
			if (positiveButtonClickListener != null) {
				rightButton.setOnClickListener(new android.view.View.OnClickListener() {
					public void onClick(View v) {
						dialog.close();
						positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
					}
				});
			}
			// show error msg
			if (show) {
				// The error hint replaces the normal hint and is seen only while the field is
				// empty; after that the text watcher keeps or resets the red line.
				wifiInput.setHint(R.string.yiba_wifi_wrong_passwd);
				wifiInput.setHintTextColor(Color.RED);
				inputLine.setBackgroundColor(Color.RED);
			}
			// left button text
			if (!TextUtils.isEmpty(left)) {
				leftButton.setText(left);
			}
			// right button text
			if (!TextUtils.isEmpty(right)) {
				rightButton.setText(right);
			}

			// set editText content change listener
			wifiInput.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// keep the input line red while the error tip is shown and the input is empty
					if (show && s != null && s.length() == 0) {
						inputLine.setBackgroundColor(Color.RED);
					} else {
						inputLine.setBackgroundColor(context.getResources().getColor(R.color.yiba_title_bar_bg));
					}
					// change ok button status
					if (TextUtils.isEmpty(s) || s.length() <= 7) {
						rightButton.setEnabled(false);
						rightButton.setTextColor(context.getResources().getColor(R.color.yiba_dialog_cancel_grey));
					} else {
						rightButton.setTextColor(context.getResources().getColor(R.color.yiba_header_textcolor));
						rightButton.setEnabled(true);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					password = s.toString().trim();
				}
			});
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
					// check ^= true flips the field and yields the new value, so a click from
					// unselected sets check to true and shows the selected image.
					if (check ^= true) {
						checkbox_image.setImageResource(R.drawable.yiba_share_checkbox_selected);
					} else {
						checkbox_image.setImageResource(R.drawable.yiba_share_checkbox_unselected);
					}
				}
			});
			// Any touch on the dialog's window hides the keyboard; returning false lets the touch
			// go on to its usual handling.
			dialog.getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					KeyBoardUtils.getInstance().closeKeybord(wifiInput, context);
					return false;
				}
			});
			dialog.setContentView(layout);
			return dialog;
		}

		/**
		 * Set the Left button text
		 * 
		 * @param text
		 */
		public Builder setLeftButton(String text) {
			this.left = text;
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
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * Set the positive button listener
		 * 
		 * @param listener
		 */
		public Builder setPositiveButton(DialogInterface.OnClickListener listener) {
			this.positiveButtonClickListener = listener;
			return this;
		}

		/**
		 * Set the Right button text
		 * 
		 * @param nextStep
		 */
		public Builder setRightButton(String nextStep) {
			this.right = nextStep;
			return this;
		}

		/**
		 * When true, create() shows the wrong-password hint in red and colours the input line red.
		 */
		public Builder showTip(boolean want) {
			this.show = want;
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

	private static EditText wifiInput;
	private EditText inputView;
	private Activity activity;

	public ShareWifiDialog(Context context, int theme) {
		super(context, theme);
		// The cast needs an Activity context, and any other Context fails here with a
		// ClassCastException. close() relies on this activity to get back to the UI thread.
		this.activity = (Activity) context;
	}

	public ShareWifiDialog(Context context) {
		super(context);
		this.activity = (Activity) context;
	}

	/**
	 * Clears the shared input reference. Each dialog keeps its own input for closeKeyboard().
	 */
	public static void releaseView() {
		wifiInput = null;
	}

	/**
	 * close soft input method, then dismiss the dialog after a short delay
	 */
	public void close() {
		closeKeyboard();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The 300 ms pause runs on a background thread, so the keyboard closes before
					// the dialog disappears. If the sleep is interrupted, the dialog is not
					// dismissed.
					Thread.sleep(300L);
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// dismiss() is posted to the UI thread because the dialog's views must
							// not be changed from the background thread.
							ShareWifiDialog.this.dismiss();
						}
					});
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * close soft input method
	 */
	public void closeKeyboard() {
		// inputView is set only by Builder.create(), so a dialog made directly through a
		// constructor has none and this does nothing.
		if (inputView == null || getContext() == null) {
			return;
		}
		KeyBoardUtils.getInstance().closeKeybord(inputView, getContext());
	}

	@Override
	protected void onTouchOutside() {
		// Hides only the keyboard when BaseDialog reports a touch outside the dialog.
		closeKeyboard();
	}
}
