/*
 * Draws clustered property badges as textured quads around the viewer in a GL panorama and handles
 * touches that select them. loadMarkers builds the Badge list in an AsyncTask with BadgeClusterer
 * and swaps it into markers; draw, on the GL thread, reads that list under the same lock and
 * projects each badge to screen space, where hitTest later checks touches. Selection changes and
 * overview lists go to the main thread through handler as SelectMarkerRunnable and
 * MarkerOverviewRunnable. initGl must run before draw, because markerTextures is created there.
 */
package app.property;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.MotionEvent;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import app.property.BadgeClusterer.Badge;
import nz.co.qv.app.infrastructure.models.PropertyOverview;

public class PanoramaMarkerLayer {

	private static final String TAG = PanoramaMarkerLayer.class.getName();

	private final Context context;
	private final MatrixState camera;
	private final Handler handler;

	/**
	 * 48dp in pixels, passed to Badge.hitTest as the touch size.
	 */
	private final float markerSize;
	/**
	 * A 0.7-unit square centred on the origin in the z = 0 plane, in triangle-strip order:
	 * bottom-left, bottom-right, top-left, top-right.
	 */
	private final float[] quadVertices = {
			-0.35f, -0.35f, 0.0f,
			0.35f, -0.35f, 0.0f,
			-0.35f, 0.35f, 0.0f,
			0.35f, 0.35f, 0.0f
	};
	private final FloatBuffer vertexBuffer;
	private final FloatBuffer texCoordBuffer;

	private final List<Badge> markers = new ArrayList<Badge>();
	private Badge selectedMarker;

	private ArImageRenderer markerTextures;
	private LoadMarkersTask loadTask;

	OverviewListener listener;
	private HeadingListener headingListener;

	public interface OverviewListener {
		void onOverviewsLoaded(PropertyOverview... properties);

		void onCleared();
	}

	public void setListener(OverviewListener listener) {
		this.listener = listener;
	}

	public PanoramaMarkerLayer(Context context, MatrixState camera) {
		this.context = context;
		this.camera = camera;

		handler = new Handler(Looper.getMainLooper());
		markerSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48f,
				context.getResources().getDisplayMetrics());

		ByteBuffer vb = ByteBuffer.allocateDirect(quadVertices.length * 4);
		vb.order(ByteOrder.nativeOrder());
		vertexBuffer = vb.asFloatBuffer();
		vertexBuffer.put(quadVertices);
		vertexBuffer.position(0);

		// Bottom vertices take t = 1 because a Bitmap's first row is uploaded at t = 0, which
		// keeps the icon upright.
		float[] texCoords = new float[]{
				0.0f, 1.0f,
				1.0f, 1.0f,
				0.0f, 0.0f,
				1.0f, 0.0f
		};

		ByteBuffer tb = ByteBuffer.allocateDirect(texCoords.length * 4);
		tb.order(ByteOrder.nativeOrder());
		texCoordBuffer = tb.asFloatBuffer();
		texCoordBuffer.put(texCoords);
		texCoordBuffer.position(0);
	}

	public void initGl(GL10 gl, Context context) {
		// drawable resource ids, each also used as its texture name
		loadTexture(gl, R.drawable.ar_marker_home);
		loadTexture(gl, R.drawable.ar_marker_home_selected);
		loadTexture(gl, R.drawable.ar_marker_group);
		loadTexture(gl, R.drawable.ar_marker_group_selected);

		markerTextures = new ArImageRenderer(context, gl);
	}

	private void loadTexture(GL10 gl, int resource) {
		gl.glGenTextures(1, new int[]{resource}, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, resource);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resource);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
	}

	public void draw(GL10 gl) {
		// With no badges, nothing is drawn and markerTextures' queue is not processed this frame.
		if (markers.size() == 0) {
			return;
		}
		markerTextures.processQueue();

		ByteBuffer ib = ByteBuffer.allocateDirect(6 * 2);
		ib.order(ByteOrder.nativeOrder());
		ShortBuffer indexBuffer = ib.asShortBuffer();
		indexBuffer.put(new short[]{
				0, 1, 2,
				1, 2, 3
		});
		indexBuffer.position(0);

		// Records whether any selectable badge reported a position this frame; if none did, the
		// listener gets null after the loop.
		boolean notifyHeading = false;

		synchronized (markers) {
			for (Badge marker : markers) {
				// The projected screen point is stored on the badge so that hitTest can compare
				// touches against it.
				final float[] position = MatrixUtils.computeCameraPosition(Math.toRadians(marker.getHeading()), 0);

				final float[] projected = MatrixUtils.projectPoint(camera, position);
				marker.updatePosition(projected);

				// This is called once per selectable badge, so with several of them the listener
				// receives each in list order.
				if (headingListener != null && marker.isSelectable()) {
					headingListener.onHeadingChanged(projected);
					notifyHeading = true;
				}
				float heading = marker.getHeading();
				gl.glPushMatrix();
				// Rotating by 360 minus the heading about y, then pushing 5 plus the distance
				// along -z, places the badge in its direction; heading 90 with distance 2 gives a
				// 270° turn and 7 units out. Push and pop keep each badge's transform from
				// building up.
				gl.glRotatef(360 - heading, 0, 1, 0);
				gl.glTranslatef(0, 0, -5 - marker.getDistance());
				gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
				gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

				gl.glColor4f(1f, 1f, 1f, 1f);
				int texture = markerTextures.getBadgeIcon(marker);
				gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);
				gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
				gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
				// 12 floats / 3 gives 4 vertices, which draw as two triangles.
				gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, quadVertices.length / 3);

				gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
				gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
				gl.glPopMatrix();
			}
			if (!notifyHeading && headingListener != null) {
				headingListener.onHeadingChanged(null);
			}
		}
	}

	private void notifySelected(Badge marker, boolean selected) {
		handler.post(new SelectMarkerRunnable(this, marker, selected));
	}

	private void postOverviews(Badge marker) {
		if (listener != null) {
			handler.post(new MarkerOverviewRunnable(this, marker));
		}
	}

	public void loadMarkers(List<PropertyDistance> results) {
		// A cancelled task's onPostExecute does not run, and applyMarkers also checks isCancelled,
		// so only the latest request replaces markers.
		if (loadTask != null && !loadTask.isCancelled()) {
			loadTask.cancel(true);
		}
		// The current selection is given to the clusterer as its origin.
		loadTask = new LoadMarkersTask(results, selectedMarker);
		loadTask.execute();
	}

	/**
	 * On a hit, the old selection is unselected, overviews are posted only for a different badge,
	 * and then the new badge is selected; tapping the same badge posts false then true, and the
	 * main looper runs them in that order, so it ends selected.
	 */
	public boolean hitTest(float x, float y, Badge marker) {
		// flip y against the viewport height
		if (camera != null && marker.hitTest(x, camera.viewport[3] - y, markerSize)) {
			if (selectedMarker != null) {
				notifySelected(selectedMarker, false);
			}
			if (marker != selectedMarker) {
				postOverviews(marker);
			}
			selectedMarker = marker;
			notifySelected(selectedMarker, true);
			return true;
		}
		return false;
	}

	public boolean handleTouch(MotionEvent event) {
		// The first badge in list order that hits wins; a miss on all of them clears the
		// selection.
		for (Badge marker : markers) {
			if (hitTest(event.getX(), event.getY(), marker)) {
				return true;
			}
		}
		deselect();
		return false;
	}

	public void deselect() {
		if (selectedMarker != null) {
			notifySelected(selectedMarker, false);
			selectedMarker = null;
			if (listener != null) {
				// Unlike overviews, onCleared runs directly on the calling thread rather than
				// being posted.
				listener.onCleared();
			}
		}
	}

	/**
	 * doInBackground runs off the UI thread, and onPostExecute runs on it.
	 */
	class LoadMarkersTask extends AsyncTask<Void, Void, List<Badge>> {

		private final List<PropertyDistance> properties;
		private final Badge origin;

		public LoadMarkersTask(List<PropertyDistance> results, Badge origin) {
			this.properties = results;
			this.origin = origin;
		}

		@Override
		protected List<Badge> doInBackground(Void... params) {
			return queryMarkers(params);
		}

		protected List<Badge> queryMarkers(Void... params) {
			return BadgeClusterer.createBadges(properties, origin);
		}

		@Override
		protected void onPostExecute(List<Badge> result) {
			applyMarkers(result);
		}

		protected void applyMarkers(List<Badge> newMarkers) {
			if (!isCancelled()) {
				synchronized (markers) {
					markers.clear();
					markers.addAll(newMarkers);
				}
			}
		}
	}

	public interface HeadingListener {
		/**
		 * Receives a selectable badge's projected screen coordinates, or null when no selectable
		 * badge was drawn.
		 */
		void onHeadingChanged(float[] coordinates);
	}

	public void setHeadingListener(HeadingListener headingListener) {
		this.headingListener = headingListener;
	}
}
