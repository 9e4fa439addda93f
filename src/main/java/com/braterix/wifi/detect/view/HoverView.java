/*
 * Draws a white 210-degree arc centred in the view, with a translucent disc and a solid dot at its
 * 60-degree end and a small dot at its 270-degree end. init fixes the sizes, onMeasure records the
 * measured size used to find the centre, and one Paint is reconfigured by each draw step in turn.
 */
package com.braterix.wifi.detect.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.braterix.wifi.detect.R;
import com.braterix.wifi.detect.utils.DensityUtils;

public class HoverView extends View {
    private Paint paint = new Paint();
    private int viewWidth;
    private int viewHeight;
    private int rHover;        //悬浮sector半径
    private int rHeadOuter;        //sector大点半径
    private int rHeadInner;        //sector小点半径
    private int circleStroke;    //圆圈粗细

    public HoverView(Context context) {
        super(context);
        init(context);
    }

    public HoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * 绘制sector
     *
     * @param canvas
     */
    private void drawArc(Canvas canvas) {
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(circleStroke);
        RectF r = new RectF();
        // The box is a square of side 2*rHover centred in the view: a 300x300 view with rHover 100
        // gives left/top 50 and right/bottom 250, and dividing by 2.0f keeps half pixels for odd
        // sizes.
        r.left = (viewWidth - rHover * 2) / 2.0f;
        r.top = (viewHeight - rHover * 2) / 2.0f;
        r.right = rHover * 2 + (viewWidth - rHover * 2) / 2.0f;
        r.bottom = rHover * 2 + (viewHeight - rHover * 2) / 2.0f;
        // Angles run clockwise from 3 o'clock, so the arc sweeps from lower right, through the
        // left side, to straight up.
        canvas.drawArc(r, 60, 210, false, paint);
    }

    /**
     * 绘制sector圆头部（60度处）的大小白色点
     *
     * @param canvas
     */
    private void drawHead(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#10FFFFFF"));
        paint.setAlpha(48);
        // This is the arc's 60-degree end: in the 300x300 example the centre is (200, 236), with
        // the sine part truncated by the int cast. setAlpha above replaces the parsed colour's
        // alpha with 48.
        canvas.drawCircle((viewWidth / 2 + (int) (rHover * Math.cos(Math.toRadians(60)))), (viewHeight / 2 + (int) (rHover * Math.sin(Math.toRadians(60)))), rHeadOuter, paint);
        paint.setColor(Color.WHITE);
        paint.setAlpha(255);
        canvas.drawCircle((viewWidth / 2 + (int) (rHover * Math.cos(Math.toRadians(60)))), (viewHeight / 2 + (int) (rHover * Math.sin(Math.toRadians(60)))), rHeadInner, paint);
    }

    /**
     * 绘制sector圆尾巴上的白色点
     *
     * @param canvas
     */
    private void drawTail(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        // The point lies straight above the centre. With STROKE style and the width left by
        // drawArc, this 0.5-radius circle shows as a dot about circleStroke wide.
        canvas.drawCircle(viewWidth / 2 + (int) (rHover * Math.cos(Math.toRadians(270))), viewHeight / 2 + (int) (rHover * Math.sin(Math.toRadians(270))), 0.5f, paint);
    }

    private void init(Context context) {
        rHover = (int) context.getResources().getDimension(R.dimen.detect_circle);
        rHeadOuter = DensityUtils.dp2px(context, 10);
        rHeadInner = DensityUtils.dp2px(context, 6);
        circleStroke = DensityUtils.dp2px(context, 4.2f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setAntiAlias(true);
        // The head is drawn first so the arc stroke lies over its translucent disc. drawArc must
        // stay before drawTail, which reuses its stroke width.
        drawHead(canvas);
        drawArc(canvas);
        drawTail(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
    }

}
