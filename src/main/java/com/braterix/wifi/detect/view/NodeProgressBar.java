/*
 * Draws NODE_COUNT nodes evenly across the padded width, each centered in an equal slot, with a
 * line between neighbours and a label under each. Nodes with index below node are drawn in the
 * reached color and the rest in the unreached color. setProgressByNode clamps its value, sets the
 * accessibility text and asks for a redraw.
 */
package com.braterix.wifi.detect.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.braterix.wifi.detect.R;

/**
 * The speed bar of the result detail: four nodes (chat, novel, music, video) on a line, filled up
 * to the node the measured speed reaches.
 */
public class NodeProgressBar extends View {
    private static final int NODE_COUNT = 4;
    private static final int[] NODE_LABELS = {R.string.yiba_chat, R.string.yiba_novel, R.string.yiba_music, R.string.yiba_video};
    private static final int COLOR_REACHED = Color.WHITE;
    /**
     * White at alpha 0x55 (85 of 255), so unreached nodes show as faint white.
     */
    private static final int COLOR_UNREACHED = 0x55FFFFFF;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint nodePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Count of reached nodes, from 0 to 4; 0 means none are reached and all nodes are dim.
     */
    private int node;

    public NodeProgressBar(Context context) {
        this(context, null);
    }

    public NodeProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NodeProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        // Sizes are given in dp and converted to pixels: a 3 dp line and 11 dp labels.
        linePaint.setStrokeWidth(3 * density);
        textPaint.setTextSize(11 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Fills the bar up to the given node, 1 to 4; the bar reads as the reached node's label.
     */
    public void setProgressByNode(int node) {
        // Clamped to the node range. For example, 7 becomes 4 and -2 becomes 0.
        this.node = Math.max(0, Math.min(NODE_COUNT, node));
        // node counts nodes, so its label is at index node - 1; 0 clears the description.
        setContentDescription(this.node > 0 ? getContext().getString(NODE_LABELS[this.node - 1]) : null);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        float radius = 5 * density;
        // Each node gets one slot. For example, width 400 with no padding gives step 100 and
        // centres at 50, 150, 250 and 350.
        float step = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) NODE_COUNT;
        // The line runs through the circle centres, one radius plus 2 dp below the top padding.
        float lineY = getPaddingTop() + radius + 2 * density;
        // The label baseline sits one radius, one text height and 2 dp below the line, so labels
        // clear the circles.
        float textY = lineY + radius + textPaint.getTextSize() + 2 * density;
        for (int i = 0; i < NODE_COUNT; i++) {
            float x = getPaddingLeft() + step * i + step / 2;
            int color = i < node ? COLOR_REACHED : COLOR_UNREACHED;
            // Segment i joins node i - 1 to node i and takes node i's color, so a segment is
            // bright only when the node it leads to is reached.
            if (i > 0) {
                linePaint.setColor(color);
                canvas.drawLine(x - step, lineY, x, lineY, linePaint);
            }
            nodePaint.setColor(color);
            canvas.drawCircle(x, lineY, radius, nodePaint);
            textPaint.setColor(color);
            canvas.drawText(getContext().getString(NODE_LABELS[i]), x, textY, textPaint);
        }
    }
}
