package com.elravo.sdk.service;

import android.content.Context;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.Gravity;
import android.widget.TextView;

import com.elravo.adn.extend.ShakeParams;
import com.elravo.logger.util.RunLog;
import com.elravo.sdk.util.ResourceUtil;

/**
 * A native ad's shake view. Once shown it reads the accelerometer: a shake is a linear
 * acceleration of at least acc (m/s²) with the phone tilted at least angle degrees from where it
 * was at the start, held for time ms. The callback hears the first shake only.
 */
public class NoahNativeShakeView extends TextView implements SensorEventListener {

    private final String mSlotKey;
    private final long mTime;
    private final int mAngle;
    private final float mAcc;
    private final boolean mEnable;
    private ShakeCallback mCallback;
    /**
     * The accelerometer reading from the first event, against which tilt is measured.
     */
    private float[] mRest;
    /**
     * Uptime ms at which the current run of over-threshold readings began, or -1 when no run is
     * going.
     */
    private long mShakeStart = -1;
    /**
     * True while registered, so startShow never registers twice and recycle unregisters only once.
     */
    private boolean mListening;

    private NoahNativeShakeView(Context context, String slotKey, long time, int angle, float acc, boolean enable) {
        super(context);
        mSlotKey = slotKey;
        mTime = time;
        mAngle = angle;
        mAcc = acc;
        mEnable = enable;
        setTextColor(Color.WHITE);
        setBackgroundColor(0x99000000);
        setGravity(Gravity.CENTER);
    }

    /**
     * shift and direction are only logged here.
     */
    public static NoahNativeShakeView create(Context context, String slotKey, int shift, long time, int angle, float acc, int direction, boolean enable) {
        RunLog.i("NativeAdn", "shake view %s shift %d time %d angle %d acc %f direction %d", slotKey, shift, time, angle, acc, direction);
        return new NoahNativeShakeView(context, slotKey, time, angle, acc, enable);
    }

    public void setShakeCallBack(ShakeCallback callback) {
        mCallback = callback;
    }

    /**
     * Starts listening; the logo text shows after logoDelay ms and a bounce after elasticDelay ms.
     */
    public void startShow(boolean logo, int logoDelay, int elasticDelay) {
        if (logo) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    setText(ResourceUtil.getString("noah_sdk_shake_tip"));
                }
            }, logoDelay);
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                animate().scaleX(1.1f).scaleY(1.1f).setDuration(300);
            }
        }, elasticDelay);
        SensorManager manager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        // Nothing is registered when shaking is disabled, when already listening, or when there is
        // no sensor service. registerListener's result records whether registration took.
        if (mEnable && !mListening && manager != null) {
            mListening = manager.registerListener(this, manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void recycle() {
        if (mListening) {
            ((SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE)).unregisterListener(this);
            mListening = false;
        }
        // Dropping the callback stops any late sensor event from firing it.
        mCallback = null;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] v = event.values;
        // The first reading only sets the rest pose and is not tested.
        if (mRest == null) {
            mRest = new float[]{v[0], v[1], v[2]};
            return;
        }
        float norm = (float) Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
        float restNorm = (float) Math.sqrt(mRest[0] * mRest[0] + mRest[1] * mRest[1] + mRest[2] * mRest[2]);
        // Acceleration beyond gravity: a still phone reads about 9.81, which gives 0.
        float acc = Math.abs(norm - SensorManager.GRAVITY_EARTH);
        double cos = (v[0] * mRest[0] + v[1] * mRest[1] + v[2] * mRest[2]) / (norm * restNorm);
        // Clamped to [-1, 1] because rounding can push cos past those bounds, and acos would then
        // give NaN.
        int angle = (int) Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cos))));
        // A reading below either threshold restarts the hold time.
        if (acc < mAcc || angle < mAngle) {
            mShakeStart = -1;
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (mShakeStart < 0) {
            mShakeStart = now;
        }
        // Fires once readings stay over both thresholds for mTime ms. For example, with a start at
        // 1000 and a time of 500, the first reading at 1500 or later fires.
        if (now - mShakeStart >= mTime && mCallback != null) {
            RunLog.i("NativeAdn", "shake on %s: acc %f angle %d", mSlotKey, acc, angle);
            // Taken before recycle, which clears mCallback and stops listening, so later readings
            // cannot fire again.
            ShakeCallback callback = mCallback;
            recycle();
            callback.onShake(new ShakeParams(acc, angle));
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
