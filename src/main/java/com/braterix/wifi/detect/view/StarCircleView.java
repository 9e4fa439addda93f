/*
 * Draws a centred white ring with a faint filled disc inside it, both sized in init from a
 * dimension resource and dp values. setTransparent switches each paint step to lower alpha values
 * and triggers a redraw, and onMeasure records the size that locates the centre.
 */
package com.braterix.wifi.detect.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.braterix.wifi.detect.R;
import com.braterix.wifi.detect.utils.DensityUtils;

public class StarCircleView extends View {
    private Paint paint = new Paint();
    /**
     * When true, the ring drops from alpha 255 to tranparentV and the disc from 48 to 32.
     */
    private boolean hasTransparent = false;
    private int viewWidth;
    private int viewHeight;
    private int rStar;
    private int rCircle;
    private int circleStroke;
    private int tranparentV;
    private static final double TRANPARENT_RATIO = 0.6;

    public StarCircleView(Context context) {
        super(context);
        init(context);
    }

    public StarCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        rCircle = (int) context.getResources().getDimension(R.dimen.detect_circle);
        rStar = DensityUtils.dp2px(context, 112);
        circleStroke = DensityUtils.dp2px(context, 4.2f);
        // 256 * 0.6 = 153.6, which is truncated to 153.
        tranparentV = (int) (256 * TRANPARENT_RATIO);
    }

    public void drawCircle(Canvas canvas) {
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(circleStroke);
        if (hasTransparent){
            paint.setAlpha(tranparentV);
        }else{
            paint.setAlpha(255);
        }
        // viewWidth / 2 is integer division, so odd sizes put the centre half a pixel left and up.
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, rCircle, paint);
    }

    public void drawCircleBg(Canvas canvas) {
        // setAlpha below replaces this colour's alpha, so the disc is white at alpha 48 or 32.
        paint.setColor(Color.parseColor("#10FFFFFF"));
        paint.setStyle(Paint.Style.FILL);
        if (hasTransparent){
            paint.setAlpha(32);
        }else{
            paint.setAlpha(48);
        }
        // The stroke is centred on the ring's path, so this radius stops at the ring's inner edge:
        // with rCircle 100 and a stroke of 12, the disc has radius 94.
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, rCircle - circleStroke / 2, paint);
    }

    public void drawStar(Canvas canvas) {
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        if (hasTransparent){
            paint.setAlpha(tranparentV);
        }else{
            paint.setAlpha(255);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setAntiAlias(true);
        drawCircle(canvas);
        drawCircleBg(canvas);
        drawStar(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
    }

    public void setTransparent(boolean hasTransparent) {
        this.hasTransparent = hasTransparent;
        // invalidate makes onDraw run again with the new alpha values; as with any View, it must
        // be called on the UI thread.
        invalidate();
    }
}
