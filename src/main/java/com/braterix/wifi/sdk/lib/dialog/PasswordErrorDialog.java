/*
 * Shows a modal dialog that tells the user a Wi-Fi password was wrong and asks them to type it
 * again. The nested Builder gathers the message, the button labels and the listeners, then
 * inflates the layout and wires it up in create(). Its public check and password fields are
 * updated while the dialog is in use, so callers read them back from the Builder, typically inside
 * the button listeners. The input field is held in a static, so closeKeyboard() and releaseView()
 * act on whichever dialog was created last.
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

public class PasswordErrorDialog extends BaseDialog {

	/**
	 * Set by every Builder.create() and cleared only by releaseView(), so a newer dialog replaces
	 * the older dialog's field here.
	 */
	private static EditText wifiInput;
	private Activity activity;
	/**
	 * The context must be an Activity, or the cast throws ClassCastException; close() later needs
	 * the Activity to get back onto the UI thread.
	 */
	public PasswordErrorDialog(Context context) {
		super(context);
		activity = (Activity) context;

	}
	
	public static void releaseView() {
		wifiInput = null;
	}

	/**
	 * Asks the keyboard to hide, then dismisses the dialog on the UI thread about 300 ms later
	 * from a background thread; the call returns at once. If that thread is interrupted, the stack
	 * trace is printed and the dialog stays open.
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
							dismiss();
						}
					});
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Does nothing once releaseView() has cleared the static field.
	 */
	public void closeKeyboard() {
		if (wifiInput != null && getContext() != null) {
			KeyBoardUtils.getInstance().closeKeybord(wifiInput, getContext());
		}
	}

	@Override
	protected void onTouchOutside() {
		closeKeyboard();
	}
	
	public PasswordErrorDialog(Context context, int theme) {
		super(context, theme);
		activity = (Activity) context;

	}
	/**
	 * check mirrors the checkbox state and password holds the trimmed input text; both stay
	 * readable on the Builder after create().
	 */
	public static class Builder{
		private Activity context;
		private String message;
		private String left;
		private String right;
		private DialogInterface.OnClickListener negativeButtonClickListener;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		public boolean check = false;
		public String password;
		private ImageView checkbox_image;
		private boolean checkboxEnable = false;
		public Builder(Activity context) {
			this.context = context;
		}
		
		public Builder check(boolean check) {
			this.check = check;
			return this;
		}
		
		public Builder checkboxEnable(boolean checkboxEnable) {
			this.checkboxEnable = checkboxEnable;
			return this;
		}


		public PasswordErrorDialog create() {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final PasswordErrorDialog dialog = new PasswordErrorDialog(context,R.style.YiBa_Dialog);
			View layout = inflater.inflate(R.layout.yiba_dialog_password_error_layout, null);

			TextView messageText = layout.findViewById(R.id.yiba_message);
			final TextView left = layout.findViewById(R.id.yiba_leftButton);
			final TextView right = layout.findViewById(R.id.yiba_rightButton);
			wifiInput = layout.findViewById(R.id.yiba_wifiInput);
			final ImageView yiba_eye_image = layout.findViewById(R.id.yiba_eye_image);
			checkbox_image = layout.findViewById(R.id.yiba_share_checkbox_image);
			final View inputLine = layout.findViewById(R.id.yiba_wifi_inputline);
			inputLine.setBackgroundColor(context.getResources().getColor(R.color.yiba_title_bar_bg));

			// The keyboard is requested as soon as the dialog is built, so the user can type
			// straight away.
			KeyBoardUtils.getInstance().openKeybord(wifiInput, context);
			// The confirm button starts disabled until the input reaches eight characters (see the
			// text watcher below).
			right.setEnabled(false);
			yiba_eye_image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A view with no tag counts as the "closed eye" state, so the first tap
					// reveals the password.
					if (null == v.getTag()){
						v.setTag(false);
					}
					boolean change = (boolean)v.getTag(); //当前是否睁眼
					if (change){
						//是，点击后闭眼
						yiba_eye_image.setImageResource(R.drawable.yiba_pass_close);
						wifiInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
					}else {
						//否，点击后睁眼
						yiba_eye_image.setImageResource(R.drawable.yiba_pass_open);
						wifiInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					}
					v.setTag(!change);
					// Puts the cursor back at the end of the text after the display mode changes.
					wifiInput.setSelection(wifiInput.getText().toString().length());
				}
			});
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// set the dialog text message
			if(message != null){
				messageText.setText(message);
			}

			// Each button gets a click handler only when its listener is set; an unset button does
			// nothing. close() comes first, so the listener runs while the dialog is still visible
			// for the 300 ms delay.
			if(negativeButtonClickListener != null){
				left.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.close();
						negativeButtonClickListener.onClick(dialog,DialogInterface.BUTTON_NEGATIVE);
					}
				});    
			}
			if(positiveButtonClickListener != null){
				right.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.close();
						positiveButtonClickListener.onClick(dialog,DialogInterface.BUTTON_POSITIVE);
					}
				});
			}
			wifiInput.setHint(R.string.yiba_wifi_wrong_passwd);
			wifiInput.setHintTextColor(Color.RED);
			// Starts the underline in red, matching the red error hint, even though it was set to
			// the normal colour above.
			inputLine.setBackgroundColor(Color.RED);
			if(!TextUtils.isEmpty(this.left)){
				left.setText(this.left);
			}
			if(!TextUtils.isEmpty(this.right)){
				right.setText(this.right);
			}

			wifiInput.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if (s != null && s.length() == 0) {
						inputLine.setBackgroundColor(Color.RED);
					} else {
						inputLine.setBackgroundColor(context.getResources().getColor(R.color.yiba_title_bar_bg));
					}
					// Needs at least 8 characters: a 7-character input keeps the button grey and
					// disabled, and an 8th character enables it. Length is counted before
					// trimming, so "abcdefg " enables the button while password becomes "abcdefg".
					if (!TextUtils.isEmpty(s)&& s.length()>7) {
						right.setTextColor(context.getResources().getColor(R.color.yiba_header_textcolor));
						right.setEnabled(true);
					} else {
						right.setEnabled(false);
						right.setTextColor(context.getResources().getColor(R.color.yiba_dialog_cancel_grey));
					}

				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
					password  = s.toString().trim();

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
					// Taps are ignored unless checkboxEnable was set, but the initial image still
					// reflects check.
					if(!checkboxEnable){
						return;
					}
					if ((check= !check)) {
						checkbox_image.setImageResource(R.drawable.yiba_share_checkbox_selected);
					} else {
						checkbox_image.setImageResource(R.drawable.yiba_share_checkbox_unselected);
					}
				}
			});
			dialog.getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Any touch on the window hides the keyboard; returning false lets the touch
					// carry on to normal handling.
					KeyBoardUtils.getInstance().closeKeybord(wifiInput, context);
					return false;
				}
			});
			dialog.setContentView(layout);
			return dialog;
		}



		/**
		 * Set the Dialog message from String
		 */
		public Builder setMessage(String message){
			this.message = message;
			return this;
		}
		
		/**
		 * Set the Dialog message from resource
		 */
		public Builder setMessage(int message){
			// getString returns plain text, so any styling in the resource is dropped.
			this.message = context.getString(message);
			return this;
		}
		
		public Builder setPositiveButton(DialogInterface.OnClickListener listener){
			positiveButtonClickListener = listener;
			return this;
		}
		
		public Builder setNegativeButton(DialogInterface.OnClickListener listener){
			negativeButtonClickListener = listener;
			return this;
		}
		
		public Builder setLeftButton(String leftButton){
			left = leftButton;
			return this;
		}
		
		public Builder setRightButton(String rightButton){
			right = rightButton;
			return this;
		}
		
		
		
    }	
}
