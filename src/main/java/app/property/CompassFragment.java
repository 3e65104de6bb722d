/*
 * Turns device sensors and location into orientation callbacks for subclasses. onAttach registers
 * the first rotation-vector, accelerometer and magnetometer sensors it finds, and onDetach
 * unregisters them. A rotation-vector reading becomes a matrix passed straight to
 * onRotationMatrixChanged. Accelerometer and magnetometer readings are smoothed into shared arrays
 * and combined into a matrix. That matrix goes to onRotationMatrixChanged only when there is no
 * rotation-vector sensor, and is always turned into azimuth, pitch and roll for
 * onOrientationChanged. Each location refreshes the geomagnetic field used for declination before
 * onLocationUpdated is called.
 */
package app.property;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.List;

/**
 * Provides location and compass services to its subclasses.
 */
public abstract class CompassFragment extends LocationFragment implements SensorEventListener {

    /**
     * These four buffers are static, so every instance of every subclass shares them and the
     * smoothed readings.
     */
    private static final float[] rotationMatrix = new float[16];
    private static final float[] orientationAngles = new float[3];
    private static final float[] accelerometerValues = new float[3];
    private static final float[] magnetometerValues = new float[3];
    private SensorManager sensorManager;
    private Sensor rotationVector;
    private Sensor accelerometer;
    private Sensor magnetometer;

    /**
     * Per-instance 16-entry buffer, so getRotationMatrixFromVector writes the 4x4 form.
     */
    private final float[] rotationVectorMatrix = new float[16];

    /**
     * Null until the first location arrives; until then declination is passed as 0.
     */
    private GeomagneticField geomagneticField;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        rotationVectorMatrix[0] = 1.0f;
        rotationVectorMatrix[4] = 1.0f;
        rotationVectorMatrix[8] = 1.0f;
        rotationVectorMatrix[12] = 1.0f;
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        sensorManager =
                (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);

        // Only the first sensor of each type is used; when a type is missing, its field stays null
        // and it is never registered.
        List<Sensor> rotationSensors = sensorManager.getSensorList(Sensor.TYPE_ROTATION_VECTOR);
        if(rotationSensors.size() > 0){
            rotationVector = rotationSensors.get(0);
            sensorManager.registerListener(this, rotationVector, SensorManager.SENSOR_DELAY_GAME);
        }

        List<Sensor> accelerometers = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
        if(accelerometers.size() > 0){
            accelerometer = accelerometers.get(0);
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        }

        List<Sensor> magnetometers = sensorManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD);
        if(magnetometers.size() > 0) {
            magnetometer = magnetometers.get(0);
            sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    @Override
    public void onDetach(){
        super.onDetach();
        // Each sensor is unregistered only if onAttach found and registered it.
        try {
            if (rotationVector != null) {
                sensorManager.unregisterListener(this, rotationVector);
            }
            if (accelerometer != null) {
                sensorManager.unregisterListener(this, accelerometer);
            }
            if (magnetometer != null) {
                sensorManager.unregisterListener(this, magnetometer);
            }
            sensorManager = null;
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onLocationChanged(Location location) {
        super.onLocationChanged(location);

        // Built from latitude, longitude, altitude in meters and the current time in milliseconds;
        // its declination is the angle between magnetic and true north at that place.
        geomagneticField = new GeomagneticField((float) location.getLatitude(),
                (float) location.getLongitude(),
                (float) location.getAltitude(),
                System.currentTimeMillis()
        );

        onLocationUpdated(location);
    }

    /**
     * With GPS off, this shows a dialog whose settings button opens the location settings, and it
     * does not connect. With GPS on, it connects, and location updates then follow from
     * LocationFragment's onConnected.
     */
    protected void checkGpsAndConnect() {
        LocationManager locationManager = (LocationManager) getActivity()
                .getSystemService(Context.LOCATION_SERVICE);
        // getting GPS status
        boolean isGPSEnabled = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);

        if (!isGPSEnabled) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.notification_gps_disabled_title))
                    .setMessage(getString(R.string.notification_gps_disabled_body))
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.action_settings, new LocationSettingsListener(this))
                    .create()
                    .show();
        } else {
            connectApiClient();
        }
    }

    abstract void onRotationMatrixChanged(float[] rotationMatrix);

    abstract void onOrientationChanged(float azimuth, float pitch, float roll, float declination);
    abstract void onLocationUpdated(Location location);

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Readings below medium accuracy are dropped for every sensor type.
        if(event.accuracy < SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM) {
            return;
        }
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            smoothValues(accelerometerValues, event.values);
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            smoothValues(magnetometerValues, event.values);
        } else if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
            int eventSize = event.values.length;
            if (eventSize == 3 || eventSize == 4) {
                SensorManager.getRotationMatrixFromVector(rotationVectorMatrix, event.values);
            } else if (eventSize >= 3) {
                // This branch only sees arrays of 5 or more values, so len is always 4. For
                // example, 5 values are trimmed to the first 4 before the call.
                int len = eventSize < 4 ? 3 : 4;
                float[] vector = new float[len];
                System.arraycopy(event.values, 0, vector, 0, vector.length);
                SensorManager.getRotationMatrixFromVector(rotationVectorMatrix, vector);
            } else {
                // something is wrong with our sensor
                return;
            }
            onRotationMatrixChanged(rotationVectorMatrix);
            // Returning here means a rotation-vector event never reaches onOrientationChanged.
            return;
        }

        // Runs after each accelerometer or magnetometer event, using the latest smoothed values of
        // both. The inclination matrix is not requested.
        SensorManager.getRotationMatrix(rotationMatrix, null, accelerometerValues, magnetometerValues);
        if(rotationVector == null) {
            //we only want to use this method if our device doesn't have a rotation vector, so we have to cheat a bit
            float[] clone = rotationMatrix.clone();
            try {
                onRotationMatrixChanged(clone);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // Input and output are the same array, so the remapped axes overwrite the matrix before
        // getOrientation reads it.
        SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_X, SensorManager.AXIS_Z, rotationMatrix);
        SensorManager.getOrientation(rotationMatrix, orientationAngles);

        // getOrientation gives angles in radians, while GeomagneticField gives declination in
        // degrees.
        onOrientationChanged(orientationAngles[0], orientationAngles[1], orientationAngles[2], geomagneticField != null ? geomagneticField.getDeclination() : 0);
    }

    /**
     * Blends each of the first three values of b into a as a weighted root mean square, weighting
     * the old value 10 and the new 1: a = sqrt((10a² + b²)/11), with both shifted by 100. For
     * example, a=0 and b=11 become 100 and 111; sqrt((100000+12321)/11) is about 101.05, so a ends
     * near 1.05. b is the event's array and is shifted back afterwards.
     */
    private void smoothValues(float[] a, float[] b){
        // shift values slightly higher to avoid zero'ing out in operations
        a[0]+= 100;
        a[1]+= 100;
        a[2]+= 100;

        b[0]+= 100;
        b[1]+= 100;
        b[2]+= 100;
        // this is a bit of a weighted average with sum of squares

        a[0] = (float) Math.sqrt(( (a[0]*a[0]*10) + (b[0]*b[0]))/11);
        a[1] = (float) Math.sqrt(( (a[1]*a[1]*10) + (b[1]*b[1]))/11);
        a[2] = (float) Math.sqrt(( (a[2]*a[2]*10) + (b[2]*b[2]))/11);

        a[0]-= 100;
        a[1]-= 100;
        a[2]-= 100;

        b[0]-= 100;
        b[1]-= 100;
        b[2]-= 100;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
