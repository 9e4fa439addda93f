/*
 * Turns a view inside a map info window into a pressable button by handling touches forwarded to
 * it. A DOWN inside the view enters the pressed state and redraws the window. An UP inside
 * schedules the confirmation. CANCEL or any touch outside the view ends the press, and with it any
 * pending click.
 */
package www.yiba.com.wifimap.map.ui.view.infowindow;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.Marker;

/**
 * Makes a view inside an info window behave as a button: pressed, it takes the pressed background
 * and the window is drawn again; released inside the view, onClickConfirmed runs after 150 ms.
 */
public abstract class OnInfoWindowElemTouchListener implements View.OnTouchListener {

    /**
     * Its bounds decide what counts as inside; event coordinates are compared directly against 0
     * and its width and height.
     */
    private final View view;
    private final int bgResNormal;
    private final int bgResPressed;
    /**
     * On the main looper, so the delayed confirmation runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The marker whose window is redrawn; while it is null the background changes but no redraw is
     * asked for.
     */
    private Marker marker;
    private boolean pressed = false;

    public OnInfoWindowElemTouchListener(View view, int bgResNormal, int bgResPressed) {
        this.view = view;
        this.bgResNormal = bgResNormal;
        this.bgResPressed = bgResPressed;
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A touch outside the bounds, e.g. x = -5 or x greater than the width, ends the press.
        if (0 <= event.getX() && event.getX() <= view.getWidth()
                && 0 <= event.getY() && event.getY() <= view.getHeight()) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    startPress();
                    break;
                case MotionEvent.ACTION_UP:
                    // If a new DOWN comes within the 150 ms, startPress removes this pending run.
                    handler.postDelayed(confirmClickRunnable, 150);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    endPress();
                    break;
                default:
                    break;
            }
        } else {
            endPress();
        }
        // Never consumes the event.
        return false;
    }

    private void startPress() {
        if (!pressed) {
            pressed = true;
            handler.removeCallbacks(confirmClickRunnable);
            view.setBackgroundResource(bgResPressed);
            if (marker != null) {
                // The map draws the window as a static image, so showing it again is what makes
                // the new background appear.
                marker.showInfoWindow();
            }
        }
    }

    /**
     * Returns true only when a press was active, so the confirmation fires onClickConfirmed once
     * and not after a press was already ended.
     */
    private boolean endPress() {
        if (pressed) {
            pressed = false;
            handler.removeCallbacks(confirmClickRunnable);
            view.setBackgroundResource(bgResNormal);
            if (marker != null) {
                marker.showInfoWindow();
            }
            return true;
        }
        return false;
    }

    private final Runnable confirmClickRunnable = new Runnable() {
        @Override
        public void run() {
            if (endPress()) {
                onClickConfirmed(view, marker);
            }
        }
    };

    protected abstract void onClickConfirmed(View v, Marker marker);
}
