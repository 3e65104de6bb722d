/*
 * Robolectric tests for the augmented reality view. They cover which badge a tap selects and what
 * the listener hears, bearing order, that the direction and compass overlays keep one texture each
 * across frames, badge icons by sale date, label text size on a dense screen, and how the camera
 * view picks and scales its preview. near builds properties at metre offsets from a fixed
 * location, and layerLookingNorth builds a marker layer, loads the properties and draws one frame
 * so taps have something to hit.
 */
package app.property;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Camera;
import android.location.Location;
import android.opengl.Matrix;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.TextView;

import com.google.gson.GsonBuilder;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.microedition.khronos.opengles.GL10;

import app.property.BadgeClusterer.Badge;
import nz.co.qv.app.infrastructure.models.PropertyOverview;

@RunWith(RobolectricTestRunner.class)
public class CameraArTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Every GL call is a no-op that returns null. This only works while the code under test calls
	 * GL methods with void or object results, since a null returned for a primitive result throws.
	 */
	private final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class}, (p, m, a) -> null);
	private final Location here = new Location("gps");

	{
		here.setLatitude(-36.85);
		here.setLongitude(174.76);
	}

	/** A property north and east of here by the given metres, listed or sold on the given date. */
	private PropertyDistance near(long qpid, double north, double east, String dateField, LocalDate date) {
		// The divisors turn metres into degrees. The longitude one is smaller because a degree of
		// longitude is shorter away from the equator. For example, 20 m north adds 20 / 111195,
		// about 0.00018 degrees, to the latitude.
		String json = "{\"QPID\":" + qpid + ",\"ParcelID\":1,\"Latitude\":" + (-36.85 + north / 111195)
				+ ",\"Longitude\":" + (174.76 + east / 88990) + (dateField == null ? "" : ",\"" + dateField + "\":\"" + date + "\"") + "}";
		// The date format matches the text LocalDate prints, so the dates in the built JSON parse.
		PropertyOverview overview = new GsonBuilder().setDateFormat("yyyy-MM-dd").create().fromJson(json, PropertyOverview.class);
		return new PropertyDistance(overview, here, 50);
	}

	/** A layer on a 1000 by 1000 view looking north, with the properties' badges drawn once. */
	private PanoramaMarkerLayer layerLookingNorth(List<PropertyDistance> properties) {
		MatrixState camera = new MatrixState();
		camera.setViewport(1000, 1000);
		Matrix.perspectiveM(camera.projectionMatrix, 0, 60, 1, 1, 100);
		Matrix.setIdentityM(camera.modelViewMatrix, 0);
		PanoramaMarkerLayer layer = new PanoramaMarkerLayer(context, camera);
		layer.initGl(gl, context);
		// AsyncTasks run inline and the main looper is idled, so the loaded markers are in place
		// before the one draw that positions the badges.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		layer.loadMarkers(properties);
		shadowOf(Looper.getMainLooper()).idle();
		layer.draw(gl);
		return layer;
	}

	@Test
	public void tapSelectsTheBadgeThatGroupsCloseBearingsAndDistances() {
		// a and b lie about 2 degrees apart in bearing (0.8 m east over 22 m) and 2 m apart in
		// distance, which the test expects to share one badge.
		PropertyDistance a = near(1, 20, 0, null, null), b = near(2, 22, 0.8, null, null);
		PanoramaMarkerLayer layer = layerLookingNorth(Arrays.asList(a, b, near(3, 0, 20, null, null), near(4, 45, 0, null, null)));
		List<Object> events = new ArrayList<Object>();
		layer.setListener(new PanoramaMarkerLayer.OverviewListener() {
			public void onOverviewsLoaded(PropertyOverview... overviews) {
				events.add(Arrays.asList(overviews));
			}

			public void onCleared() {
				events.add("cleared");
			}
		});

		// Looking north: the pair 20-22 m away is one badge at the centre; the one 45 m away is apart.
		assertTrue(layer.handleTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 510, 490, 0)));
		// Idles the main looper so anything the tap posted reaches the listener before the next
		// tap.
		shadowOf(Looper.getMainLooper()).idle();
		layer.handleTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 560, 500, 0));
		// The listener heard the grouped pair once, then one clear for the tap at 560, 500, which
		// hit no badge.
		assertEquals(Arrays.asList(Arrays.asList(a.getProperty(), b.getProperty()), "cleared"), events);
	}

	@Test
	public void aMissedTapClearsTheSelectionWhenNoListenerIsSet() {
		PanoramaMarkerLayer layer = layerLookingNorth(Arrays.asList(near(1, 20, 0, null, null)));
		assertTrue(layer.handleTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 500, 500, 0)));
		assertFalse(layer.handleTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 900, 900, 0)));
	}

	@Test
	public void propertiesSortByAscendingBearingEvenUnderOneDegreeApart() {
		// All three are 100 m north, at bearings of about 3.5, 2.7 and 2.1 degrees. The last two
		// fall within the same whole degree, and the input is given in descending order, so the
		// sort has to reorder them.
		List<PropertyDistance> items = new ArrayList<PropertyDistance>(Arrays.asList(
				near(3, 100, 6.1, null, null), near(2, 100, 4.7, null, null), near(1, 100, 3.7, null, null)));
		Collections.sort(items, new BearingComparator());
		assertEquals(Arrays.asList(1L, 2L, 3L), Arrays.asList(items.get(0).getPropertyId(), items.get(1).getPropertyId(), items.get(2).getPropertyId()));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the direction overlay sizes its texture by the measured text
	public void theOverlaysKeepOneTextureEachFromFrameToFrame() {
		// GL names the textures 1, 2, 3, ...; live holds those not deleted.
		Set<Integer> live = new HashSet<Integer>();
		int[] named = new int[1], bound = new int[1];
		// Records texture names: glGenTextures fills its second argument with the next number,
		// glDeleteTextures removes the name it is given, and glBindTexture keeps the last name
		// bound.
		GL10 counting = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class}, (p, m, a) -> {
			if (m.getName().equals("glGenTextures")) {
				((int[]) a[1])[0] = ++named[0];
				live.add(named[0]);
			} else if (m.getName().equals("glDeleteTextures")) {
				live.remove(((int[]) a[1])[0]);
			} else if (m.getName().equals("glBindTexture")) {
				bound[0] = (Integer) a[1];
			}
			return null;
		});
		DirectionOverlay overlay = new DirectionOverlay(context);
		overlay.setScreenSize(1000, 1000);
		overlay.initMesh(counting, context);
		// The selected badge is off to the right.
		overlay.onHeadingChanged(new float[]{1500, 500, 0.5f});
		overlay.draw(counting);
		overlay.draw(counting);
		assertTrue(live.contains(bound[0]));
		CompassOverlay compass = new CompassOverlay(context);
		compass.setViewSize(1000, 1000);
		compass.initGl(counting, context);
		compass.draw(counting);
		compass.draw(counting);
		assertTrue(live.contains(bound[0]));
		// Two live names after two frames of each overlay means each overlay kept one texture,
		// with none left over or made again.
		assertEquals(2, live.size());
	}

	@Test
	public void badgeIconAndLabelFollowTheSaleType() {
		// Badge 1 has a listing date of today, badge 2 a sale two months ago and badge 3 no date.
		// The expected icons are for sale, sold and open home, in that order.
		List<Badge> badges = BadgeClusterer.createBadges(Arrays.asList(near(1, 20, 0, "ListingDate", LocalDate.now()),
				near(2, 0, 20, "LastSaleDate", LocalDate.now().minusMonths(2)), near(3, -20, 0, null, null)), null);
		ArImageRenderer renderer = new ArImageRenderer(context, gl);
		int[] icons = new int[3];
		for (int i = 0; i < 3; i++) {
			icons[i] = renderer.getBadgeIcon(badges.get(i));
		}
		assertArrayEquals(new int[]{R.drawable.badge_for_sale, R.drawable.badge_sold, R.drawable.badge_open_home}, icons);
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void labelTextTakesItsSizeInPixelsOnADenseScreen() {
		ArImageRenderer renderer = new ArImageRenderer(context, gl);
		renderer.getBadgeIcon(BadgeClusterer.createBadges(Arrays.asList(near(1, 20, 0, "ListingDate", LocalDate.now())), null).get(0));
		// The loading thread's looper is idled after this, so whatever processQueue left there has
		// run before the label's text size is read.
		renderer.processQueue();
		// "For sale" has two words, so it takes the multi-word size.
		shadowOf(((HandlerThread) ReflectionHelpers.getStaticField(ArImageRenderer.class, "loadingThread")).getLooper()).idle();
		TextView label = ReflectionHelpers.getField(renderer, "labelView");
		assertEquals(context.getResources().getDimensionPixelSize(R.dimen.ar_view_text_size_multi_word), label.getTextSize(), 0.01);
	}

	@Test
	public void previewIsTheSmallestSizeCoveringTheDisplayElseTheLargest() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		// Registers a back-facing camera 0 so Camera.open(0) succeeds under Robolectric.
		ShadowCamera.addCameraInfo(0, info);
		Camera.Parameters parameters = Camera.open(0).getParameters();
		CameraTextureView view = new CameraTextureView(context);

		// The display is 320 by 470 pixels.
		parameters.set("preview-size-values", "1280x720,320x240,640x480,176x144");
		view.start();
		// Only 1280x720 and 640x480 have sides reaching both 470 and 320, and the smaller of those
		// two, 640x480, is expected.
		assertEquals(640, parameters.getPreviewSize().width);

		// Neither size covers the display, so the larger one, 320x240, is expected.
		parameters.set("preview-size-values", "176x144,320x240");
		view.start();
		assertEquals(320, parameters.getPreviewSize().width);
	}

	@Test
	public void previewCoversTheViewAndKeepsItsAspectRatio() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, info);
		Camera.open(0).getParameters().set("preview-size-values", "640x480");
		CameraTextureView view = new CameraTextureView(context);
		view.start();
		view.onPreviewSize(320, 470);

		// Turned upright the preview is 480 by 640: scaled by 470 / 640 it is 352.5 wide, cut at the sides.
		float[] shown = {0, 0, 320, 470};
		view.getTransform(null).mapPoints(shown);
		// The 32.5 extra pixels of width split evenly, 16.25 past each side, while the height fits
		// exactly.
		assertArrayEquals(new float[]{-16.25f, 0, 336.25f, 470}, shown, 0.01f);
	}
}
