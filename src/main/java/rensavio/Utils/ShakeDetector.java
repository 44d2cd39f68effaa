/*
 * Turns accelerometer events into a running shake count for one listener. The caller registers it
 * with a SensorManager, and onSensorChanged ignores events until setOnShakeListener has given it a
 * listener. Each event is reduced to its total acceleration in g. Only readings above the
 * threshold can bump the count, which goes to the listener each time.
 */
package rensavio.Utils;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Counts shakes: accelerometer readings above SHAKE_THRESHOLD_GRAVITY, at least
 * SHAKE_SLOP_TIME_MS apart; the count starts again after SHAKE_COUNT_RESET_TIME_MS of calm.
 */
public class ShakeDetector implements SensorEventListener {

    public interface OnShakeListener { void onShake(int count); }

    private static final float SHAKE_THRESHOLD_GRAVITY = 2.7F;
    private static final int SHAKE_SLOP_TIME_MS = 500;
    private static final int SHAKE_COUNT_RESET_TIME_MS = 3000;

    private OnShakeListener mListener;
    /**
     * Time of the last counted shake in ms. It starts at 0, so the first strong reading passes the
     * slop check and resets the count to 1.
     */
    private long mShakeTimestamp;
    private int mShakeCount;

    public void setOnShakeListener(OnShakeListener listener) {
        mListener = listener;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (mListener == null)
            return;

        // Dividing by standard gravity puts each axis in g, so the threshold of 2.7 means 2.7
        // times the acceleration felt at rest.
        float gX = event.values[0] / SensorManager.GRAVITY_EARTH;
        float gY = event.values[1] / SensorManager.GRAVITY_EARTH;
        float gZ = event.values[2] / SensorManager.GRAVITY_EARTH;

        // gForce is close to 1 when the device lies still
        double gForce = Math.sqrt(gX * gX + gY * gY + gZ * gZ);

        if (gForce > SHAKE_THRESHOLD_GRAVITY) {
            final long now = System.currentTimeMillis();

            // Drops readings within 500 ms of the last counted shake, so one jolt spread over
            // several events counts once. After a shake at t=1000, events are ignored until
            // t=1500.
            if (mShakeTimestamp + SHAKE_SLOP_TIME_MS > now)
                return;

            // After more than 3000 ms without a counted shake the count restarts: shakes at t=1000
            // and t=5000 both report 1, since 1000+3000 < 5000.
            if (mShakeTimestamp + SHAKE_COUNT_RESET_TIME_MS < now)
                mShakeCount = 0;

            mShakeTimestamp = now;
            mShakeCount++;

            mListener.onShake(mShakeCount);
        }
    }
}
