/*
 * Shows a LineScaleIndicator drawable as the view's whole content. The view registers itself as
 * the drawable's callback, so each animator frame that invalidates the drawable redraws the view.
 * The drawable's bounds follow the view size minus padding. The animation runs only while the view
 * is shown and attached, and it stops on hide or detach.
 */
package com.braterix.wifi.detect.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * A view that shows a loading Indicator (LineScaleIndicator) and runs its animation while the view
 * is visible and attached.
 */
public class AVLoadingIndicatorView extends View {

    private Indicator indicator;

    public AVLoadingIndicatorView(Context context) {
        super(context);
        init();
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        indicator = new LineScaleIndicator();
        // Without the callback, invalidateSelf in the indicator would never reach
        // invalidateDrawable below, and animation frames would not redraw the view.
        indicator.setCallback(this);
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == indicator || super.verifyDrawable(who);
    }

    @Override
    public void invalidateDrawable(Drawable drawable) {
        if (drawable == indicator) {
            // postInvalidate schedules the redraw on the UI thread, whichever thread the animator
            // update came from.
            postInvalidate();
        } else {
            super.invalidateDrawable(drawable);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Bounds sit inside the padding. For example, a 100×40 view with 8 px padding on every
        // side gives (8, 8, 92, 32).
        indicator.setBounds(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        indicator.draw(canvas);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        updateAnimation();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the animators before the view leaves the window, so they do not keep running
        // detached.
        indicator.stop();
        super.onDetachedFromWindow();
    }

    private void updateAnimation() {
        // isShown requires this view and all its ancestors to be visible; a null window token
        // means the view is not attached.
        if (isShown() && getWindowToken() != null) {
            indicator.start();
        } else {
            indicator.stop();
        }
    }
}
