/*
 * A base drawable that owns one white, anti-aliased fill paint and passes it to the subclass's
 * draw. The subclass's animators are created once, on the first start, and then reused. Update
 * listeners given through addUpdateListener are kept in a map. Each start attaches them again and
 * each stop removes them, so a stop followed by a start resumes redrawing. Started and running are
 * judged by the first animator only.
 */
package com.braterix.wifi.detect.view;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A loading animation drawn as a Drawable: a subclass draws one frame with draw(Canvas, Paint) and
 * gives the animators that change what it draws; start and stop run them.
 */
public abstract class Indicator extends Drawable implements Animatable {

    /**
     * Keys are animator instances. A listener is attached only if its key is one of the animators
     * that onCreateAnimators returned.
     */
    private final HashMap<ValueAnimator, ValueAnimator.AnimatorUpdateListener> updateListeners = new HashMap<>();
    /**
     * Null until the first start; the same list is used after that.
     */
    private ArrayList<ValueAnimator> animators;
    private final Paint paint = new Paint();

    public Indicator() {
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
    }

    public abstract void draw(Canvas canvas, Paint paint);

    public abstract ArrayList<ValueAnimator> onCreateAnimators();

    @Override
    public void draw(Canvas canvas) {
        draw(canvas, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public int getAlpha() {
        return paint.getAlpha();
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because setAlpha can make the paint partly transparent.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    /**
     * The listener is attached when the animators start, so no frame is drawn before start.
     */
    public void addUpdateListener(ValueAnimator animator, ValueAnimator.AnimatorUpdateListener updateListener) {
        updateListeners.put(animator, updateListener);
    }

    @Override
    public void start() {
        if (animators == null) {
            animators = onCreateAnimators();
        }
        // Returning here stops a second start from attaching the same listeners twice.
        if (isStarted()) {
            return;
        }
        for (ValueAnimator animator : animators) {
            ValueAnimator.AnimatorUpdateListener updateListener = updateListeners.get(animator);
            if (updateListener != null) {
                animator.addUpdateListener(updateListener);
            }
            animator.start();
        }
        // One immediate redraw, so a frame appears without waiting for the first animator update.
        invalidateSelf();
    }

    @Override
    public void stop() {
        if (animators == null) {
            return;
        }
        for (ValueAnimator animator : animators) {
            if (animator.isStarted()) {
                // Listeners are removed before end(), so the jump to the end value fires no update
                // and the drawing stays on its last frame. This also removes listeners that were
                // added by other means.
                animator.removeAllUpdateListeners();
                animator.end();
            }
        }
    }

    private boolean isStarted() {
        // An empty list counts as not started, so start runs its loop over nothing and only
        // invalidates.
        return !animators.isEmpty() && animators.get(0).isStarted();
    }

    @Override
    public boolean isRunning() {
        // Safe to call before the first start, while animators is still null.
        return animators != null && !animators.isEmpty() && animators.get(0).isRunning();
    }

    public int getWidth() {
        return getBounds().width();
    }

    public int getHeight() {
        return getBounds().height();
    }

    public void postInvalidate() {
        invalidateSelf();
    }
}
