package app.property;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Camera;
import android.location.Location;
import android.opengl.Matrix;
import android.os.Looper;
import android.view.MotionEvent;

import com.google.gson.GsonBuilder;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import app.property.BadgeClusterer.Badge;
import nz.co.qv.app.infrastructure.models.PropertyOverview;

@RunWith(RobolectricTestRunner.class)
public class CameraArTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class}, (p, m, a) -> null);
	private final Location here = new Location("gps");

	{
		here.setLatitude(-36.85);
		here.setLongitude(174.76);
	}

	/** A property north and east of here by the given metres, listed or sold on the given date. */
	private PropertyDistance near(long qpid, double north, double east, String dateField, LocalDate date) {
		String json = "{\"QPID\":" + qpid + ",\"ParcelID\":1,\"Latitude\":" + (-36.85 + north / 111195)
				+ ",\"Longitude\":" + (174.76 + east / 88990) + (dateField == null ? "" : ",\"" + dateField + "\":\"" + date + "\"") + "}";
		PropertyOverview overview = new GsonBuilder().setDateFormat("yyyy-MM-dd").create().fromJson(json, PropertyOverview.class);
		return new PropertyDistance(overview, here, 50);
	}

	@Test
	public void tapSelectsTheBadgeThatGroupsCloseBearingsAndDistances() {
		PropertyDistance a = near(1, 20, 0, null, null), b = near(2, 22, 0.8, null, null);
		List<PropertyDistance> properties = Arrays.asList(a, b, near(3, 0, 20, null, null), near(4, 45, 0, null, null));
		MatrixState camera = new MatrixState();
		camera.setViewport(1000, 1000);
		Matrix.perspectiveM(camera.projectionMatrix, 0, 60, 1, 1, 100);
		Matrix.setIdentityM(camera.modelViewMatrix, 0);
		PanoramaMarkerLayer layer = new PanoramaMarkerLayer(context, camera);
		List<Object> events = new ArrayList<Object>();
		layer.setListener(new PanoramaMarkerLayer.OverviewListener() {
			public void onOverviewsLoaded(PropertyOverview... overviews) {
				events.add(Arrays.asList(overviews));
			}

			public void onCleared() {
				events.add("cleared");
			}
		});
		layer.initGl(gl, context);
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		layer.loadMarkers(properties);
		shadowOf(Looper.getMainLooper()).idle();
		layer.draw(gl);

		// Looking north: the pair 20-22 m away is one badge at the centre; the one 45 m away is apart.
		assertTrue(layer.handleTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 510, 490, 0)));
		shadowOf(Looper.getMainLooper()).idle();
		layer.handleTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 560, 500, 0));
		assertEquals(Arrays.asList(Arrays.asList(a.getProperty(), b.getProperty()), "cleared"), events);
	}

	@Test
	public void badgeIconAndLabelFollowTheSaleType() {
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
	public void previewIsTheSmallestSizeCoveringTheDisplayElseTheLargest() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, info);
		Camera.Parameters parameters = Camera.open(0).getParameters();
		CameraTextureView view = new CameraTextureView(context);

		// The display is 320 by 470 pixels.
		parameters.set("preview-size-values", "1280x720,320x240,640x480,176x144");
		view.start();
		assertEquals(640, parameters.getPreviewSize().width);

		parameters.set("preview-size-values", "176x144,320x240");
		view.start();
		assertEquals(320, parameters.getPreviewSize().width);
	}
}
