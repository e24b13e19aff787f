package com.elravo.sdk.service;

import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.elravo.logger.util.RunLog;
import com.elravo.sdk.business.ad.AdInfoParam;

/**
 * Turns a shake into a click on the ad's view.
 */
public final class ShakeUtils {

    /**
     * The centre, in the container's coordinates, of the first shown clickable view in it (the
     * container itself when it is clickable); null when there is none.
     */
    public static Point findShakePoint(AdInfoParam adInfoParam, ViewGroup container) {
        // Depth-first search: a clickable parent wins over its children, and earlier children win
        // over later ones.
        View target = findClickable(container);
        if (target == null) {
            return null;
        }
        int[] origin = new int[2];
        int[] location = new int[2];
        container.getLocationInWindow(origin);
        target.getLocationInWindow(location);
        // Window positions are subtracted so the point is relative to the container. For example,
        // a container at 0,200 and a 100x50 target at 40,260 give the point 90,85.
        return new Point(location[0] - origin[0] + target.getWidth() / 2, location[1] - origin[1] + target.getHeight() / 2);
    }

    private static View findClickable(View view) {
        // Hidden or unlaid-out (zero-size) views are skipped along with all their children.
        if (view.getVisibility() != View.VISIBLE || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        if (view.isClickable()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findClickable(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Sends a tap (down then up) at the point to the container.
     */
    public static void simulateClick(int x, int y, int adnId, ViewGroup container) {
        RunLog.i("NativeAdn", "simulate click adn %d at %d,%d", adnId, x, y);
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        // The up event is stamped 50 ms after the down so the pair reads as a tap; both share the
        // down time.
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        container.dispatchTouchEvent(down);
        container.dispatchTouchEvent(up);
        // Obtained events come from a pool and must be recycled after dispatch.
        down.recycle();
        up.recycle();
    }
}
