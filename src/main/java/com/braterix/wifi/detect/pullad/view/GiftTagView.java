/*
 * An ImageView in a layout that the user drags downward. Each accepted move repositions it with
 * setY and reports to the listener. On release it reports whether the finger went far enough past
 * oriY. The owner must set oriY before dragging, since it is both the top limit for moves and the
 * base of the release threshold. backToTop and goCenterBelow animate Y, and swingAnim starts an
 * endless sway.
 */
package com.braterix.wifi.detect.pullad.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.braterix.wifi.detect.pullad.manager.PullViewPerformer;
import com.braterix.wifi.detect.pullad.utils.ViewUtil;
import com.braterix.wifi.detect.utils.DensityUtils;

public class GiftTagView extends ImageView {
	private float mViewX;
	private float mViewY;
	private float mRawX;
	private float mRawY;



	/**
	 * Set by PullViewManager.start(View) to the tag's window y.
	 */
	public float oriY;
	private OnGiftListener listener;
	private Context context;

	public interface OnGiftListener {
		/**
		 * 礼物拖动监听
		 * 
		 * @param x
		 * @param y
		 */
		void onGiftMoved(int x, int y, int rawY);

		/**
		 * 礼物拖动结束回调
		 * 
		 * @param x
		 * @param y
		 */
		void onGiftUp(boolean show, int x, int y);
	}

	public GiftTagView(Context context) {
		super(context);
		init(context);
	}

	public GiftTagView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
	}

	public GiftTagView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The grab offset inside the view, later subtracted from raw coordinates so the same
			// point stays under the finger.
			mViewX = event.getX();
			mViewY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			mRawX = event.getRawX();
			mRawY = event.getRawY() - ViewUtil.getStatusBarHeight(context); // statusBar的高度
			// x and y are where the view's top-left would be, in screen coordinates below the
			// status bar.
			updateViewPositionWithNotify(event, (int) (mRawX - mViewX), (int) (mRawY - mViewY));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE:
			onActionUp(event);
			break;
		}
		// Consumes every event, so the whole gesture stays with this view.
		return true;
	}

	/**
	 * 抬起的事件响应
	 */
	private void onActionUp(MotionEvent event) {
		if (listener != null) {
			int standardLength = ViewUtil.getStatusBarHeight(context) + PullViewPerformer.getInstance().getConfig().getLineLength();
			// A release counts as a pull when raw y exceeds oriY + (status bar + line length) ×
			// sensitivity. Example: oriY 100, status bar 50, line length 100, sensitivity 2
			// requires raw y above 400.
			listener.onGiftUp(event.getRawY() > oriY + standardLength * PullViewPerformer.getInstance().getConfig().getPullSensitivity(), (int) event.getRawX(), (int) event.getRawY());
		}
	}


	/**
	 * 更新位置
	 */
	private void updateViewPositionWithNotify(MotionEvent event, int x, int y) {
		int h = DensityUtils.getScreenHeight(context);
		if (y < oriY) // 超出了顶部
			return;
		if (y > h - getHeight()  - DensityUtils.dp2px(context, 48)) // 超出了底部
			return;

		// Y is relative to the parent. Example: y 500, height 100, status bar 50, density 2 gives
		// setY(346).
		setY(y - getHeight() - ViewUtil.getStatusBarHeight(context) - DensityUtils.dp2px(context, 2));
		if(listener !=null)
			listener.onGiftMoved(x,y, (int) event.getRawY());
	}

	/**
	 * 回复原位
	 */
	public void backToTop() {
		ObjectAnimator anim = ObjectAnimator.ofFloat(this, "Y", -DensityUtils.dp2px(context, 2));
		anim.setDuration(500);
		anim.setRepeatCount(0);
		anim.start();
	}

	/**
	 * 移动到指定位置
	 */
	public void goCenterBelow(float dst) {
		ObjectAnimator anim = ObjectAnimator.ofFloat(this, "Y", dst);
		anim.setDuration(500);
		anim.setRepeatCount(0);
		anim.start();
	}

	public void setOnGiftListener(OnGiftListener listener) {
		this.listener = listener;
	}


	/**
	 * 礼物晃动
	 */
	public void swingAnim() {
		// The pivot is at the top centre, so the tag swings from its top edge between -0.5 and 1.5
		// degrees, reversing every 700 ms.
		setPivotX(getWidth() / (float) 2);
		setPivotY(0);
		ObjectAnimator anim = ObjectAnimator.ofFloat(this, "rotation", -0.5f, 1.5f);
		anim.setDuration(700);
		anim.setRepeatCount(ValueAnimator.INFINITE);
		anim.setRepeatMode(ValueAnimator.REVERSE);
		anim.start();
	}

}
