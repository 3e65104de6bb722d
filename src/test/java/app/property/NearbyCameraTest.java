/*
 * Runs CameraActivity's nearby-property search against an ApiServer whose host is set as api.host
 * for each test. setUp gives the device a back camera, a rotation-vector sensor and an enabled GPS
 * provider, and open() builds the activity with or without camera and fine-location permission.
 * arrive() reports a fix and pumps the main looper while the request threads answer. The tests
 * cover a single straight-ahead badge that opens the property details, a summary bar for a group,
 * a smaller radius after a failed search, and refused permissions.
 */
package app.property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Proxy;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

import nz.co.qv.app.infrastructure.models.PropertyOverview;
import nz.co.qv.app.ui.property.PropertyDetailsActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import standin.ApiServer;

/** Nearby properties through the camera, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class NearbyCameraTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    /**
     * A dynamic proxy answers null to every call, and ExtendedGL10.Wrapper wraps it so the
     * renderer's callbacks can run with no real GL.
     */
    private final GL10 gl = ExtendedGL10.Wrapper.wrap((GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
            new Class<?>[]{GL10.class}, (p, m, a) -> null));

    @Before
    public void setUp() throws Exception {
        // start(0) returns the host value that api.host is set to, and tearDown clears it again.
        System.setProperty("api.host", ApiServer.start(0));
        PrefUtils.setEmail(app, "tester@example.com");
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // One back-facing camera is registered at index 0.
        ShadowCamera.addCameraInfo(0, info);
        // A rotation-vector sensor is added so the activity has a heading source to listen to.
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR));
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void tearDown() {
        ApiServer.stop();
        System.clearProperty("api.host");
    }

    /**
     * With granted false no permission is given, so the activity has to ask for both.
     */
    private CameraActivity open(boolean granted) {
        if (granted) {
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        }
        return Robolectric.buildActivity(CameraActivity.class).setup().get();
    }

    /** Stands 20 m south of the three units at 20 Kowhai Road and waits for the search. */
    private void arrive(long waitMillis) throws InterruptedException {
        // One degree of latitude is taken as 111195 m, so 20 m is about 0.00018 degrees.
        // Subtracting it from -36.8798 moves the fix south to about -36.87998.
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(-36.8798 - 20 / 111195.0);
        here.setLongitude(174.7605);
        // The fix is stamped with the current time.
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(here);
        // Waits waitMillis of real time, idling 100 ms of looper time and then sleeping 20 ms on
        // each pass. This lets background request threads answer and their results run on the main
        // looper.
        long end = System.currentTimeMillis() + waitMillis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    @Test
    public void nearbyPropertiesBecomeABadgeWhoseCardOpensTheProperty() throws Exception {
        CameraActivity screen = open(true);
        // After 6 seconds of looper time the loading view must be gone.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertEquals(View.GONE, screen.findViewById(R.id.loadingView).getVisibility());
        // Upright, the camera facing north.
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // 0.7071 is both sin 45° and cos 45°, so these rotation-vector values describe a 90° turn
        // about the device's x axis.
        SensorEvent heading = SensorEventBuilder.newBuilder(sensors.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR),
                new float[]{0.7071f, 0, 0, 0.7071f}).setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH).build();
        shadowOf(sensors).sendSensorEventToListeners(heading);
        // Waits 3 seconds so the search for the reported fix can answer.
        arrive(3000);

        Painter painter = (Painter) screen.findViewById(R.id.carousel_view);
        // A 1000 by 1000 surface is created and one frame is drawn so the badges are laid out
        // before the touch.
        painter.renderer.onSurfaceCreated(gl, null);
        painter.renderer.onSurfaceChanged(gl, 1000, 1000);
        painter.renderer.onDrawFrame(gl);
        // An ACTION_UP at the centre, 500 by 500, lands on the straight-ahead badge and selects
        // it.
        painter.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 500, 500, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // Only 1/20 Kowhai Road, sold this year, is within 50 m: one badge, straight ahead.
        assertEquals(View.GONE, screen.findViewById(R.id.summaryBar).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.selectionPanel).getVisibility());
        screen.findViewById(R.id.detailsView).performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(PropertyDetailsActivity.class.getName(), opened.getComponent().getClassName());
        // The details intent must carry QPID 1003 under extraPropertyId. The default of 0 would
        // mean the extra is missing.
        assertEquals(1003, opened.getLongExtra(PropertyOverviewFragment.extraPropertyId, 0));

        // Back clears the selection before it leaves.
        screen.onBackPressed();
        // The first back press does not finish the activity.
        assertFalse(screen.isFinishing());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, screen.findViewById(R.id.selectionPanel).getVisibility());
    }

    @Test
    public void aGroupsCountBarListsItsProperties() {
        CameraActivity screen = open(true);
        NearbyPropertiesFragment fragment = (NearbyPropertiesFragment) screen.getFragment();
        PropertyOverview listed = PropertyScreensTest.overview(1004, "2/20 Kowhai Road");
        PropertyOverview sold = PropertyScreensTest.overview(1005, "3/20 Kowhai Road");
        // The fields are set by reflection. A listing date of now counts as for sale. A sale 150
        // days ago counts as recently sold: the L keeps 150 × 86400000 = 12,960,000,000 ms in a
        // long, because it would overflow an int.
        ReflectionHelpers.setField(listed, "listingDate", new Date());
        ReflectionHelpers.setField(sold, "lastSaleDate", new Date(System.currentTimeMillis() - 150 * 86400000L));
        // Both overviews arrive in one call, so the summary bar shows both counts.
        fragment.onOverviewsLoaded(listed, sold);
        View summary = screen.findViewById(R.id.summaryBar);
        assertEquals(View.VISIBLE, summary.getVisibility());
        assertEquals("1 for sale\n1 recently sold", ((TextView) screen.findViewById(R.id.summary_counts)).getText().toString());
        summary.performClick();
        Intent list = shadowOf(screen).getNextStartedActivity();
        assertEquals(PropertyOverviewActivity.class.getName(), list.getComponent().getClassName());
        // The list screen receives both properties under ARG_PROPERTIES.
        assertEquals(2, ((List<?>) list.getSerializableExtra(PropertyListFragment.ARG_PROPERTIES)).size());
    }

    @Test
    public void aFailedSearchShrinksTheRadius() throws Exception {
        CameraActivity screen = open(true);
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        // The server stops only after the first 6 seconds, so the search sent at arrival is the
        // one that fails.
        ApiServer.stop();
        arrive(3000);
        String shown = ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.text1)).getText().toString();
        // The toast must name a radius of 45 m, smaller than the 50 m the first test depends on.
        assertTrue(shown, shown.contains("within 45 m"));
    }

    @Test
    public void refusedPermissionsSayWhyAndLeaveLocationOff() {
        CameraActivity screen = open(false);
        // Robolectric records the permission request as an activity started for a result. Its
        // names extra must hold both permissions.
        Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(2, asked.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES").length);
        NearbyPropertiesFragment fragment = (NearbyPropertiesFragment) screen.getFragment();
        // The request code 11235 is passed back with -1, which is PERMISSION_DENIED, for both
        // permissions.
        fragment.onRequestPermissionsResult(11235, new String[]{Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{-1, -1});
        // No location listener may be registered after a refusal.
        assertTrue(shadowOf(locations).getRequestLocationUpdateListeners().isEmpty());
        assertEquals(screen.getString(R.string.msg_permission_refused),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.text1)).getText().toString());
    }
}
