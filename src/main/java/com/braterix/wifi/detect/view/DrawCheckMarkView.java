/*
 * Draws a white check mark, either animated after a circle sweeps around it or as a static mark on
 * its own, chosen by the withCircle and withAnimation styled attributes. The size comes from the
 * leading number of the android:layout_width attribute, which initConfig takes as dp and converts
 * to pixels. init then derives the centre, circle radius, check start point and arc bounds from
 * that size. In animated mode each onDraw advances the progress and line lengths held in fields
 * and schedules the next frame with postInvalidateDelayed until the second stroke passes the
 * radius.
 */
package com.braterix.wifi.detect.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.braterix.wifi.detect.R;
import com.braterix.wifi.detect.utils.DensityUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DrawCheckMarkView extends View {
    Paint paint;
    float totalWidth;

    public DrawCheckMarkView(Context context) {
        super(context);
        init(context,null,0,0);
    }

    public DrawCheckMarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs,0, R.style.DrawCheckMarkView);
    }

    public DrawCheckMarkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context,attrs,defStyleAttr, R.style.DrawCheckMarkView);
    }

    @TargetApi(21)
    public DrawCheckMarkView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context,attrs,defStyleAttr, R.style.DrawCheckMarkView);
    }

    int center;
    int radius;
    int checkStartX;
    RectF rectF;
    private int progress = 0;
    private int line1X = 0;
    private int line1Y = 0;

    private int line2X = 0;
    private int line2Y = 0;

    /**
     * Each frame adds this many pixels to the line offsets and this many percent to progress.
     */
    int step = 6;

    private int lineThick=24;

    boolean secLineInited = false;

    /**
     * Delay in milliseconds between animation frames.
     */
    private int timeDelay = 6;

    private boolean withCircle=true,withAnimation=true;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Only the two matching combinations draw anything; mixed values of withCircle and
        // withAnimation leave the view blank.
        if(withCircle&&withAnimation)
        drawCircleAndCheckMark(canvas);
        if(!withCircle&&!withAnimation){
            drawCheckMarkOnly(canvas);
        }
    }

    private void drawCheckMarkOnly(Canvas canvas){
        // A circle with a near-zero radius, stroked by the 24 px round-capped paint, shows as a
        // dot that rounds off the stroke ends.
        canvas.drawCircle(checkStartX, center, 0.1f, paint);
        canvas.drawLine(checkStartX, center, checkStartX + radius / 3f,
                center + radius / 3f, paint);
        // The second stroke's end, as an offset from (checkStartX, center), is radius − 10 to the
        // right and radius/2 − lineThick up.
        line2X = radius -10;
        line2Y = -radius / 2 +lineThick;

        canvas.drawCircle((float) checkStartX + (float) radius / 3 - (float) lineThick / 4, (float) center + (float) radius / 3 - 4.65f, 0.03f, paint);
        canvas.drawLine((float) checkStartX + (float) radius / 3, (float) radius / 3 + (float) center, (float) checkStartX + (float) line2X, (float) center + (float) line2Y, paint);
        canvas.drawCircle((float) checkStartX + (float) line2X, (float) center + (float) line2Y, 0.1f, paint);
    }

    private void drawCircleAndCheckMark(Canvas canvas){
        // progress climbs by 6 per frame and overshoots to 102 after 17 frames. Integer math then
        // makes the sweep −360·102/100 = −367, counterclockwise from 235 degrees, which draws the
        // full circle.
        if (progress < 100) {
            progress += step;
        }
        canvas.drawArc(rectF, 235, -360 * progress / 100, false, paint);
        if(progress>=100)
        {
            // The first stroke grows 6 px down and 6 px right per frame until it reaches radius/3.
            // With radius 96 the limit is 32, which is reached as 36 after 6 frames.
            if(line1X<radius/3){
                line1X+=step;
                line1Y+=step;
            }


            canvas.drawCircle(checkStartX, center, 0.1f, paint);
            canvas.drawLine(checkStartX, center, checkStartX + line1X, center + line1Y, paint);


            if(line1X>=radius/3) {
                // The second stroke starts at the first stroke's end. That point is copied once,
                // so later frames only extend the stroke from it.
                if(!secLineInited){
                    line2X=line1X;
                    line2Y=line1Y;
                    secLineInited=true;
                }

                canvas.drawCircle((float) checkStartX + (float) line1X - (float) lineThick / 4 + 4.6f, (float) center + (float) line1Y - 3.4f + 3f, 0.005f, paint);
                // Each frame moves the second stroke's end 6 px right and 6 px up.
                line2X+=step;
                line2Y-=step;
                canvas.drawLine((float) checkStartX + (float) line1X, (float) line1Y + (float) center, (float) checkStartX + (float) line2X, (float) center + (float) line2Y, paint);
            }

        }

        // New frames are posted every 6 ms while line2X ≤ radius, including during the circle
        // phase. Once line2X passes the radius, the final end dot is drawn and no further redraw
        // is posted. Nothing resets these fields, so the animation plays once per view instance.
        if(line2X<=radius) {
            postInvalidateDelayed(timeDelay);
        }else{
            canvas.drawCircle((float) checkStartX + (float) line2X, (float) center + (float) line2Y, 0.2f, paint);
        }
    }

    private void initConfig(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes){
        if(attrs!=null){
        // Takes the digits at the start of layout_width, so "80dp" gives 80. A value without
        // leading digits, or a null attrs, leaves totalWidth at 0 before conversion.
        Matcher matcher= Pattern.compile("^\\d+").matcher(attrs.getAttributeValue("http://schemas.android.com/apk/res/android","layout_width"));
        if(matcher.find()){
            totalWidth = Float.valueOf(matcher.group());
        }
        }
        // The parsed number is treated as dp, whatever unit the layout actually used.
        totalWidth= DensityUtils.dp2px(context,totalWidth);


        // With no attrs or no attribute set, both flags default to true, which gives the animated
        // circle.
        TypedArray typedArray=context.obtainStyledAttributes(attrs,R.styleable.DrawCheckMarkView,defStyleAttr,defStyleRes);
        withCircle=typedArray.getBoolean(R.styleable.DrawCheckMarkView_withCircle,true);
        withAnimation=typedArray.getBoolean(R.styleable.DrawCheckMarkView_withAnimation,true);
        typedArray.recycle();
    }

    void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        initConfig(context,attrs,defStyleAttr,defStyleRes);
        paint = new Paint();
        paint.setColor(getResources().getColor(android.R.color.white));
        paint.setStrokeWidth(lineThick);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // Worked example with totalWidth 240 px: center is 120, radius is 120 − 24 = 96,
        // checkStartX is 120 − 48 = 72, and rectF spans 24 to 216 on both axes. Subtracting the
        // stroke width keeps the circle's stroke inside the view.
        center = (int) (totalWidth / 2f);
        radius = (int) (totalWidth / 2f) - lineThick;
        checkStartX = (int) ((float) center - totalWidth / 5f);
        rectF = new RectF(center - radius, center - radius, center + radius, center + radius);
    }
}
