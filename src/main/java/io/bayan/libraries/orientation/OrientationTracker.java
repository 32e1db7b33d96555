/*
 * Computes a compass heading from the device's accelerometer and magnetic field sensors. The
 * constructor looks up both default sensors and builds one inner listener. Each sensor event
 * smooths the matching three-axis reading, rebuilds the rotation matrix from both smoothed
 * vectors, and passes the azimuth in degrees with the last mapped accuracy to the
 * OrientationListener. Accuracy callbacks update a shared field that later heading callbacks
 * report.
 */
package io.bayan.libraries.orientation;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public final class OrientationTracker {
  public SensorManager sensorManager;
  public Sensor accelerometer;
  public Sensor magnetometer;
  public final SensorListener sensorListener;
  public OrientationListener listener;
  /**
   * Holds one of the Accuracy constants once onAccuracyChanged has run; before that it is 0, which
   * matches none of them.
   */
  int accuracy;
  float[] accelerometerValues = new float[3];
  float[] magnetometerValues = new float[3];
  float azimuth;

  public OrientationTracker(Context context) {
    sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    sensorListener = new SensorListener();
  }

  public final class SensorListener implements SensorEventListener {
    // low pass filter constant
    static final float NS = 0.97f;

    private SensorListener() {
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
      synchronized (this) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
          // Exponential low-pass filter: a new sample weighs 3% and the running value 97%, so
          // starting from zero a reading of 9.81 first moves the value to about 0.294.
          accelerometerValues[0] = NS * accelerometerValues[0] + (1F - NS) * event.values[0];
          accelerometerValues[1] = NS * accelerometerValues[1] + (1F - NS) * event.values[1];
          accelerometerValues[2] = NS * accelerometerValues[2] + (1F - NS) * event.values[2];
        }

        // get a copy from the magnetometer if that was captured for us.
        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
          magnetometerValues[0] = NS * magnetometerValues[0] + (1F - NS) * event.values[0];
          magnetometerValues[1] = NS * magnetometerValues[1] + (1F - NS) * event.values[1];
          magnetometerValues[2] = NS * magnetometerValues[2] + (1F - NS) * event.values[2];
        }
        float[] I = new float[9];
        float[] R = new float[9];
        // Runs on every event of either type, using whichever vectors are current; when the
        // platform cannot derive a matrix from them it returns false and no callback is made.
        boolean success = SensorManager.getRotationMatrix(R, I, accelerometerValues, magnetometerValues);
        if (success) {
          float[] orientation = new float[3];
          SensorManager.getOrientation(R, orientation);

          azimuth = (float) Math.toDegrees(orientation[0]);
          // getOrientation gives azimuth in radians from -π to π; adding 360 and taking the
          // remainder moves it into 0 to 360, so -90 becomes 270.
          azimuth = (azimuth + 360) % 360;
          if (listener != null) {
            listener.onOrientationChanged(azimuth, accuracy);
          }
        }
      }
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
      // Maps platform levels 0 to 3 onto the constants 1 to 4; any other value leaves the stored
      // accuracy unchanged.
      switch (accuracy) {
        case 0:
          OrientationTracker.this.accuracy = Accuracy.UNRELIABLE;
          break;
        case 1:
          OrientationTracker.this.accuracy = Accuracy.LOW;
          break;
        case 2:
          OrientationTracker.this.accuracy = Accuracy.MEDIUM;
          break;
        case 3:
          OrientationTracker.this.accuracy = Accuracy.HIGH;
          break;
      }
    }
  }

  public interface OrientationListener {
    void onOrientationChanged(float azimuth, int accuracy);
  }

  public final static class Accuracy {
    public final static int UNRELIABLE = 1;
    public final static int LOW = 2;
    public final static int MEDIUM = 3;
    public final static int HIGH = 4;
    private final static int[] VALUES = new int[] { UNRELIABLE, LOW, MEDIUM, HIGH };

    protected Accuracy() {
    }
  }
}
