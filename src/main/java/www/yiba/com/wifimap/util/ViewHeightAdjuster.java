/*
 * Keeps a content view's height equal to the window's visible area, so the view shrinks when
 * something such as the soft keyboard covers part of the window. attach registers a global layout
 * listener on the view. On each layout pass, adjustHeight measures the visible frame and, only
 * when it has changed, writes it into the view's layout params and requests layout. attach returns
 * early and registers nothing when isXiaomi is true.
 */
package www.yiba.com.wifimap.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

public class ViewHeightAdjuster {

    private View contentView;
    private int lastHeight;
    private ViewGroup.LayoutParams layoutParams;
    Context context;

    public ViewHeightAdjuster() {
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private int computeVisibleHeight() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        if (hasNavigationBar(context)) {
            return r.bottom;
        } else {
            return r.bottom - r.top;
        }
    }

    private void adjustHeight() {
        int visibleHeight = computeVisibleHeight();
        // Comparing against lastHeight means the layout pass triggered by requestLayout finds no
        // change and does not resize again.
        if (visibleHeight != lastHeight) {
            layoutParams.height = visibleHeight;//手机键盘顶起contentView的高度
            contentView.requestLayout();
            lastHeight = visibleHeight;
        }
    }

    public void attach(Context context, View contentView) {
        this.context = context;
        if (LocationPermissionHelper.getInstance().isXiaomi()) {
            return;
        }
        this.contentView = contentView;
        this.contentView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        adjustHeight();
                    }
                });
        layoutParams = this.contentView.getLayoutParams();

    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public boolean hasNavigationBar(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display d = windowManager.getDefaultDisplay();

        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        d.getRealMetrics(realDisplayMetrics);

        int realHeight = realDisplayMetrics.heightPixels;
        int realWidth = realDisplayMetrics.widthPixels;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        d.getMetrics(displayMetrics);

        int displayHeight = displayMetrics.heightPixels;
        int displayWidth = displayMetrics.widthPixels;

        // A navigation bar is assumed when the real display size exceeds the usable size in either
        // dimension, such as a real height of 1920 against 1794. getRealMetrics needs API 17,
        // hence the TargetApi.
        return (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
    }
}
