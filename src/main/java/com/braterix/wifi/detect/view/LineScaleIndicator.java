/*
 * Draws five rounded vertical bars whose heights pulse in a staggered wave. Each bar has its own
 * animator, which writes that bar's vertical scale into scaleYFloats and requests a redraw; draw
 * reads those values to scale each bar about its centre.
 */
package com.braterix.wifi.detect.view;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;

/**
 * Description：LineScaleIndicator<br>
 */
public class LineScaleIndicator extends Indicator {
    //Scale
    public static final float SCALE = 1.0f;

    //y轴变换值
    float[] scaleYFloats = new float[]{SCALE, SCALE, SCALE, SCALE, SCALE};

    @Override
    public void draw(Canvas canvas, Paint paint) {

        // The width is split into 11 slots, with the bars separated by one-slot gaps: a width of
        // 110 gives lineWidth 10 and bar centres at x 15, 35, 55, 75 and 95. Despite its name,
        // translateX is the vertical centre.
        float lineWidth = getWidth() / 11;
        float translateX = getHeight()/2;

        for (int i = 0; i < 5; i++) {

            // save/restore keeps each bar's translate and scale from adding up across the loop.
            canvas.save();

            canvas.translate((i * 2 + 2) * lineWidth - lineWidth / 2, translateX);
            canvas.scale(SCALE, scaleYFloats[i]);
            // Each bar is 0.8 of the view height before scaling.
            canvas.drawRoundRect(new RectF(-lineWidth / 2, -getHeight() / 2.5f, lineWidth / 2, getHeight() / 2.5f), 5, 5, paint);
            canvas.restore();
        }

    }

    @Override
    public ArrayList<ValueAnimator> onCreateAnimators() {
        ArrayList<ValueAnimator> animators = new ArrayList<>();
        final long[] delay = new long[] {100,200,300,400,500};
        for (int i = 0; i < 5; i++) {
            final int index = i;
            // The bar shrinks to 40% height and back each second, repeating without end (-1);
            // start delays 100 ms apart offset the bars.
            ValueAnimator scaleAnim = ValueAnimator.ofFloat(1, 0.4f, 1);
            scaleAnim.setDuration(1000);
            scaleAnim.setRepeatCount(-1);
            scaleAnim.setStartDelay(delay[i]);
            addUpdateListener(scaleAnim, new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    scaleYFloats[index] = (float) animation.getAnimatedValue();
                    postInvalidate();
                }
            });
            animators.add(scaleAnim);
        }
        return animators;
    }
}
