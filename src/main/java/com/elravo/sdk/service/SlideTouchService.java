package com.elravo.sdk.service;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.elravo.adn.base.utils.DisplayUtil;
import com.elravo.api.ISdkViewTouchService;
import com.elravo.sdk.business.cache.SlideConfig;

/**
 * The slide touch of one native ad: its slide view shows the slot's hint (unless the scroll UI is
 * switched off) and a slide of range dp on it, up (sideways when lr is 1), clicks the ad's view
 * that holds it. After a click the view hides.
 */
public class SlideTouchService implements ISdkViewTouchService {

    private final int mRange;
    private final int mLr;
    private final SlideConfig mConfig;
    private final int mScrollUiSwitch;
    private TextView mSlideView;
    /**
     * Set by the host through setAlreadyClicked and read by hideSlideViewIfNeed.
     */
    private boolean mClicked;

    public SlideTouchService(int range, int lr, SlideConfig config, int scrollUiSwitch) {
        mRange = range;
        mLr = lr;
        mConfig = config;
        mScrollUiSwitch = scrollUiSwitch;
    }

    @Override
    public View getSlideView(Context context) {
        // Built once; later calls return the same view, whatever context they pass.
        if (mSlideView == null) {
            mSlideView = new TextView(context);
            mSlideView.setText(mConfig.title);
            mSlideView.setTextColor(Color.WHITE);
            mSlideView.setBackgroundColor(0x99000000);
            mSlideView.setGravity(Gravity.CENTER);
            // INVISIBLE rather than GONE keeps the view's space in the layout when the hint is
            // switched off.
            mSlideView.setVisibility(mScrollUiSwitch == 1 ? View.VISIBLE : View.INVISIBLE);
            // The range is given in dp and converted once to pixels for this screen.
            final int rangePx = DisplayUtil.dip2px(context, mRange);
            mSlideView.setOnTouchListener(new View.OnTouchListener() {
                private float mDownX;
                private float mDownY;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        mDownX = event.getRawX();
                        mDownY = event.getRawY();
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        // An upward slide is positive because raw Y shrinks going up, so a
                        // downward slide never clicks. A sideways slide counts in either
                        // direction.
                        float moved = mLr == 1 ? Math.abs(event.getRawX() - mDownX) : mDownY - event.getRawY();
                        if (moved >= rangePx && v.getParent() instanceof View) {
                            ((View) v.getParent()).performClick();
                        }
                    }
                    // Consumes every event so that the up ending the slide reaches this listener.
                    return true;
                }
            });
        }
        return mSlideView;
    }

    @Override
    public void setAlreadyClicked(boolean clicked) {
        mClicked = clicked;
    }

    @Override
    public boolean hideSlideViewIfNeed() {
        // Hides the view only once, so true comes back only from the call that hides it.
        if (mClicked && mSlideView != null && mSlideView.getVisibility() != View.GONE) {
            mSlideView.setVisibility(View.GONE);
            return true;
        }
        return false;
    }
}
