package com.braterix.wifi.detect.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView that measures its height with AT_MOST and a huge size,
 * so it expands to show all of its content.
 */

public class MyRecycleView  extends RecyclerView
{

    public MyRecycleView(Context context)
    {
        super(context);
    }

    public MyRecycleView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public MyRecycleView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // MeasureSpec keeps the mode in the top two bits, so the size is shifted to fit the rest.
        // AT_MOST with this size lets the list take its full content height.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE
                >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
