package com.elravo.adn.huichuan.view.interstital;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * A light band that sweeps across the view's rounded bounds, over and over.
 */
public class LightingAnimationView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mClipPath = new Path();
    private int mRadius;
    private float mProgress;
    private ValueAnimator mAnimator;

    public LightingAnimationView(Context context) {
        this(context, null);
    }

    public LightingAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRadius(int radius) {
        mRadius = radius;
        invalidate();
    }

    public void startLighting() {
        // Cancels any running animator first, so repeated calls never stack sweeps.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // One sweep takes 1500 ms and repeats until cancelled.
        mAnimator = ValueAnimator.ofFloat(0F, 1F).setDuration(1500);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mProgress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the endless animator when the view leaves the window. Reattaching does not restart
        // it; startLighting must be called again.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until startLighting has run once.
        if (mAnimator == null) {
            return;
        }
        float band = getWidth() / 3F;
        // x runs from -band to the full width, so the band enters and leaves entirely off-view.
        // With width 300, band is 100 and x goes from -100 to 300.
        float x = -band + (getWidth() + band) * mProgress;
        mClipPath.reset();
        mClipPath.addRoundRect(0, 0, getWidth(), getHeight(), mRadius, mRadius, Path.Direction.CW);
        // A new gradient is built every frame because its position follows x.
        mPaint.setShader(new LinearGradient(x, 0, x + band, 0,
                new int[]{0x00FFFFFF, 0x99FFFFFF, 0x00FFFFFF}, null, Shader.TileMode.CLAMP));
        // save and restore scope the clip to this draw only.
        canvas.save();
        // The clip keeps the band inside the rounded corners; a radius of 0 gives square ones.
        canvas.clipPath(mClipPath);
        canvas.drawRect(x, 0, x + band, getHeight(), mPaint);
        canvas.restore();
    }
}
