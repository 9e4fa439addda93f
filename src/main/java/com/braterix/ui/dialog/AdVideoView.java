/*
 * A VideoView whose height follows its width through a width-to-height ratio, read from the
 * widthHeightRadio attribute when inflated from XML.
 */
package com.braterix.ui.dialog;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.VideoView;

import com.braterix.ui.R;

public class AdVideoView extends VideoView {

    public AdVideoView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getWidth(), widthMeasureSpec);
        // Example: a width of 1080 with a ratio of 1.78 gives 606.7, truncated to 606.
        int height = (int) (width / radio);
        setMeasuredDimension(width, height);
    }

    private final float DEFAULT_RADIO = 1.78f;
    private float radio = 1.78f;

    public AdVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AdVideoView);
        radio = ta.getFloat(R.styleable.AdVideoView_widthHeightRadio, DEFAULT_RADIO);
        ta.recycle();
    }

    /**
     * Reads no attributes, so the ratio stays at 1.78.
     */
    public AdVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
