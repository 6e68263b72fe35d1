// Stand-in for Ketai's KetaiSensor (ketai.sensors): not the real library; only the accelerometer,
// whose readings go to the sketch's onAccelerometerEvent(float, float, float) on the main thread.
package ketai.sensors;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class KetaiSensor implements SensorEventListener {

    private static final String TAG = "KetaiSensor";

    private final Activity sketch;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Method accelerometerMethod;
    private boolean registered;

    /**
     * Takes an Activity, where the real KetaiSensor constructor takes the Processing PApplet
     * sketch.
     */
    public KetaiSensor(Activity sketch) {
        this.sketch = sketch;
        this.accelerometerMethod = findAccelerometerMethod(sketch.getClass());
    }

    public void start() {
        if (registered || accelerometerMethod == null) {
            return;
        }
        SensorManager manager = (SensorManager) sketch.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = manager == null ? null : manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer == null) {
            Log.w(TAG, "no accelerometer on this device");
            return;
        }
        registered = manager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME, mainHandler);
    }

    public void stop() {
        if (!registered) {
            return;
        }
        SensorManager manager = (SensorManager) sketch.getSystemService(Context.SENSOR_SERVICE);
        if (manager != null) {
            manager.unregisterListener(this);
        }
        registered = false;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor != null && event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
            return;
        }
        final float x = event.values[0];
        final float y = event.values[1];
        final float z = event.values[2];
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(x, y, z);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(x, y, z);
                }
            });
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private void deliver(float x, float y, float z) {
        try {
            accelerometerMethod.invoke(sketch, x, y, z);
        } catch (IllegalAccessException e) {
            Log.e(TAG, "onAccelerometerEvent not accessible", e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            Log.e(TAG, "onAccelerometerEvent failed", cause);
        }
    }

    private static Method findAccelerometerMethod(Class<?> type) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                // Only the three-float form is sought; the real library also calls forms with
                // timestamp and accuracy, and callbacks for other sensors.
                Method method = c.getDeclaredMethod("onAccelerometerEvent", float.class, float.class, float.class);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException e) {
                // look further up
            }
        }
        return null;
    }
}
