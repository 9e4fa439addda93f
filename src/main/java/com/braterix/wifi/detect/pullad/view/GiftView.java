/*
 * A floating gift bitmap added straight to the WindowManager as a system alert window. It is
 * dragged by changing its layout params rather than the view's position. attachToWindow must run
 * before touches or animations, because it creates lp and sets oriY, the top limit and return
 * point. Moves are limited to between oriY and 48dp above the screen bottom, then reported to the
 * listener. On release the listener learns whether lp.y passed the threshold from the performer's
 * config. release cancels the sway and removes the window.
 */
package com.braterix.wifi.detect.pullad.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.braterix.wifi.detect.R;
import com.braterix.wifi.detect.pullad.manager.PullViewPerformer;
import com.braterix.wifi.detect.pullad.utils.ViewUtil;
import com.braterix.wifi.detect.utils.DensityUtils;

public class GiftView extends View {
	private float mViewX;
	private float mViewY;
	private float mRawX;
	private float mRawY;

	private WindowManager windowManager;
	/**
	 * lp.x stays fixed after attach; dragging and the animations change only lp.y.
	 */
	private WindowManager.LayoutParams lp;

	public interface OnGiftListener {
		/**
		 * 礼物拖动监听
		 * 
		 * @param x
		 * @param y
		 */
		void onGiftMoved(int x, int y);

		/**
		 * 礼物拖动结束回调
		 * 
		 * @param x
		 * @param y
		 */
		void onGiftUp(boolean show, int x, int y);
	}

	private float oriY;

	private Bitmap giftBitmap;

	private Paint paint;

	private OnGiftListener listener;
	private Context context;
	private boolean isFirstShow = true;
	/**
	 * Kept so release can cancel the endless sway.
	 */
	private ObjectAnimator swingAnimator;

	public GiftView(Context context) {
		super(context);
		init(context);
	}

	public GiftView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public GiftView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		// Decoded once per view; drawn at 0,0 and used for the measured size and the content width
		// and height.
		giftBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.yiba_ad_gift);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			postInvalidate();
			mViewX = event.getX();
			mViewY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			postInvalidate();
			mRawX = event.getRawX();
			mRawY = event.getRawY() - ViewUtil.getStatusBarHeight(context); // statusBar的高度
			updateViewPositionWithNotify((int) (mRawX - mViewX), (int) (mRawY - mViewY));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE:
			postInvalidate();
			onActionUp(event);
			break;
		}
		return true;
	}

	/**
	 * 抬起的事件响应
	 */
	private void onActionUp(MotionEvent event) {
		if (listener != null) {

			int standardLength = ViewUtil.getStatusBarHeight(context) + PullViewPerformer.getInstance().getConfig().getLineLength();
			// Unlike GiftTagView, the threshold is compared with lp.y itself, not with an offset
			// from oriY. With status bar 50, line length 100 and sensitivity 2, a pull needs lp.y
			// above 300.
			listener.onGiftUp(lp.y > standardLength * PullViewPerformer.getInstance().getConfig().getPullSensitivity(), lp.x, lp.y);
		}
	}

	/**
	 * 更新位置
	 */
	private void updateViewPosition(int x, int y) {
		// Once detached, updates are skipped, so animators still running after release leave the
		// removed window alone.
		if (getParent() == null)
			return;
		lp.y = y;
		windowManager.updateViewLayout(this, lp);
	}

	/**
	 * 更新位置
	 */
	private void updateViewPositionWithNotify(int x, int y) {
		// The bottom limit uses the default display's height; moves outside the limits neither
		// move the window nor notify the listener.
		int h = windowManager.getDefaultDisplay().getHeight();
		if (y < oriY) // 超出了顶部
			return;
		if (y > h - getContentHeight() - DensityUtils.dp2px(context, 48)) // 超出了底部
			return;

		updateViewPosition(x, y);
		if (listener != null)
			listener.onGiftMoved(lp.x, lp.y);
	}

	/**
	 * 挂载到WindowManager上
	 */
	public void attachToWindow(int x, int y) {
		// Returns early when already attached, so lp and oriY keep their first values.
		if (getParent() != null)
			return;
		lp = new WindowManager.LayoutParams();
		// System alert windows draw over other apps and need the overlay permission.
		lp.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		lp.format = PixelFormat.RGBA_8888;
		// Not focusable and not touch-modal, so touches outside the gift pass to the windows
		// below.
		lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		lp.gravity = Gravity.TOP | Gravity.LEFT;
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.x = x;
		oriY = y;
		lp.y = (int) oriY;
		windowManager.addView(this, lp);
	}

	/**
	 * 释放内存空间
	 */
	public void release() {
		if (swingAnimator != null) {
			swingAnimator.cancel();
			swingAnimator = null;
		}
		if (getParent() != null)
			windowManager.removeView(this);
	}

	/**
	 * 回复原位
	 */
	public void backToTop() {
		postInvalidate();
		// Animates lp.y from its current value to oriY over 500 ms, passing each frame through
		// updateViewPosition.
		ValueAnimator anim = ValueAnimator.ofInt(lp.y, (int) oriY);
		anim.setDuration(500);
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				int dy = (Integer) animator.getAnimatedValue();
				updateViewPosition(lp.x, dy);
			}
		});
		anim.start();
	}

	/**
	 * 移动到指定位置
	 */
	public void goCenterBelow(float dst) {
		postInvalidate();
		// The target adds the bitmap height to dst; for example, dst 1020 with a 100px bitmap ends
		// at 1120.
		ValueAnimator anim = ValueAnimator.ofInt(lp.y, (int) dst + giftBitmap.getHeight());
		anim.setDuration(500);
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				int dy = (Integer) animator.getAnimatedValue();
				updateViewPosition(lp.x, dy);
			}
		});
		anim.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawBitmap(giftBitmap, 0, 0, null);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Both dimensions come from the bitmap through ViewUtil.measureSize and the parent's
		// specs.
		setMeasuredDimension(ViewUtil.measureSize(widthMeasureSpec, giftBitmap.getWidth()), ViewUtil.measureSize(heightMeasureSpec, giftBitmap.getHeight()));

	}

	public int getContentWidth() {
		return giftBitmap.getWidth();
	}

	public int getContentHeight() {
		return giftBitmap.getHeight();
	}

	public void setOnGiftListener(OnGiftListener listener) {
		this.listener = listener;
	}

	/**
	 * 礼物晃动
	 */
	public void swingAnim() {
		// The pivot is at the top centre of the bitmap, so the gift sways from its top edge.
		setPivotX(getContentWidth() / (float) 2);
		setPivotY(0);
		ObjectAnimator anim = ObjectAnimator.ofFloat(this, "rotation", -0.5f, 1.5f);
		anim.setDuration(700);
		anim.setRepeatCount(ValueAnimator.INFINITE);
		anim.setRepeatMode(ValueAnimator.REVERSE);
		anim.start();
		swingAnimator = anim;
	}

}
