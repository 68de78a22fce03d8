/*
 * Detects a shake from the default accelerometer and notifies one listener once. start registers
 * for sensor updates, and each reading feeds a smoothed acceleration magnitude. A shake is
 * reported when that value stays at or above 10.5 for over 500 ms. stop, which also runs just
 * before firing, clears the listener and unregisters.
 */
package unnamed;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ShakeDetector
{
    public ShakeDetector.ShakeListener listener;
    /**
     * Time the smoothed value first rose above 10.5; 0 means no shake is in progress.
     */
    public long lastShakeTime = 0L;
    public final SensorEventListener sensorListener = new SensorEventListener()
    {
        public void onAccuracyChanged(Sensor sensor, int accuracy)
        {
        }
        public void onSensorChanged(SensorEvent event)
        {
            long now = System.currentTimeMillis();
            double x = event.values[0];
            double y = event.values[1];
            double z = event.values[2];
            double magnitude = Math.sqrt(x * x + y * y + z * z);
            // low-pass filter on the acceleration magnitude
            ShakeDetector.this.smoothedAcceleration = 0.2D * magnitude + 0.8D * ShakeDetector.this.smoothedAcceleration;
            // The filter starts from 0, so a steady magnitude of 12 gives 2.4, then 4.32, then
            // 5.856, and several readings pass before 10.5 is crossed.
            if (ShakeDetector.this.lastShakeTime != 0L)
            {
                // Dropping below 10.5 before 500 ms have passed cancels the pending shake.
                if (ShakeDetector.this.smoothedAcceleration < 10.5D)
                {
                    ShakeDetector.this.lastShakeTime = 0L;
                }
                else if (now - ShakeDetector.this.lastShakeTime > 500L)
                {
                    ShakeDetector.ShakeListener shakeListener = ShakeDetector.this.listener;
                    // Clears the listener and unregisters, then fires once, so start must be
                    // called again for another shake.
                    ShakeDetector.this.stop();
                    shakeListener.onShake();
                }
            }
            else if (ShakeDetector.this.smoothedAcceleration > 10.5D)
            {
                ShakeDetector.this.lastShakeTime = now;
            }
        }
    };
    /**
     * Not reset by stop, so a later start resumes filtering from the last value.
     */
    public double smoothedAcceleration = 0.0D;
    public final SensorManager sensorManager;

    public ShakeDetector(Context context)
    {
        this.sensorManager = (SensorManager)context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
    }

    public void start(ShakeDetector.ShakeListener shakeListener)
    {
        this.stop();
        this.listener = shakeListener;
        // Type 1 is the accelerometer; because start first calls stop, only one registration and
        // one listener are active at a time.
        this.sensorManager.registerListener(this.sensorListener, this.sensorManager.getDefaultSensor(1), SensorManager.SENSOR_DELAY_UI);
    }

    public void stop()
    {
        this.listener = null;
        this.lastShakeTime = 0L;
        this.sensorManager.unregisterListener(this.sensorListener);
    }

    public interface ShakeListener
    {
        void onShake();
    }
}
