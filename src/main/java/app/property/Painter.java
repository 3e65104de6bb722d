package app.property;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

/**
 * The transparent GL surface over the camera preview. It draws the property badges at their
 * bearings around the viewer, then the compass and the direction to the selected home, and turns
 * taps into badge selection.
 */
public class Painter extends GLSurfaceView {

	final SceneRenderer renderer;

	public Painter(Context context, AttributeSet attrs) {
		super(context, attrs);
		setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		getHolder().setFormat(PixelFormat.TRANSLUCENT);
		setGLWrapper(new GLWrapper() {
			@Override
			public GL wrap(GL gl) {
				return ExtendedGL10.Wrapper.wrap(gl);
			}
		});
		renderer = new SceneRenderer(context);
		setRenderer(renderer);
	}

	public void setItemSelectionListener(PanoramaMarkerLayer.OverviewListener listener) {
		renderer.markerLayer.setListener(listener);
	}

	/** Takes the device's 4x4 rotation matrix from the sensors. */
	public void setRotationMatrix(float[] rotationMatrix) {
		synchronized (renderer.rotationMatrix) {
			System.arraycopy(rotationMatrix, 0, renderer.rotationMatrix, 0, 16);
		}
	}

	/** Takes the azimuth, pitch and roll in radians and the declination in degrees. */
	public void setRotation(float azimuth, float pitch, float roll, float declination) {
		queueEvent(new DeferredCall(this, azimuth, pitch, roll, declination));
	}

	public void setProperties(List<PropertyDistance> properties) {
		renderer.markerLayer.loadMarkers(properties);
		renderer.compass.setMarkers(properties);
	}

	public void clearSelection() {
		renderer.markerLayer.deselect();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			renderer.markerLayer.handleTouch(event);
		}
		return true;
	}

	static class SceneRenderer implements GLSurfaceView.Renderer {
		final MatrixState camera = new MatrixState();
		final float[] rotationMatrix = new float[16];
		final PanoramaMarkerLayer markerLayer;
		final CompassOverlay compass;
		final DirectionOverlay direction;
		private final Context context;

		SceneRenderer(Context context) {
			this.context = context;
			Matrix.setIdentityM(rotationMatrix, 0);
			markerLayer = new PanoramaMarkerLayer(context, camera);
			compass = new CompassOverlay(context);
			direction = new DirectionOverlay(context);
			markerLayer.setHeadingListener(direction);
		}

		/** Turns the compass to the true heading. Runs on the GL thread. */
		void setRotation(float azimuth, float pitch, float roll, float declination) {
			compass.setHeading((float) Math.toDegrees(azimuth) + declination);
		}

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			gl.glClearColor(0, 0, 0, 0);
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glEnable(GL10.GL_BLEND);
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			markerLayer.initGl(gl, context);
			compass.initGl(gl, context);
			direction.initMesh(gl, context);
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			gl.glViewport(0, 0, width, height);
			camera.setViewport(width, height);
			Matrix.perspectiveM(camera.projectionMatrix, 0, 60, (float) width / height, 1, 100);
			compass.setViewSize(width, height);
			direction.setScreenSize(width, height);
		}

		@Override
		public void onDrawFrame(GL10 gl) {
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
			// The sensors' matrix (east, north, up) read as column-major maps the world to the
			// device; turning it 90 degrees about x puts north on -z and up on +y, as the badges are.
			synchronized (rotationMatrix) {
				Matrix.rotateM(camera.modelViewMatrix, 0, rotationMatrix, 0, 90, 1, 0, 0);
			}
			camera.apply(gl);
			markerLayer.draw(gl);

			// The overlays are laid out in screen pixels, y down.
			gl.glMatrixMode(GL10.GL_PROJECTION);
			gl.glLoadIdentity();
			gl.glOrthof(0, camera.viewport[2], camera.viewport[3], 0, -1, 1);
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			gl.glLoadIdentity();
			compass.draw(gl);
			direction.draw(gl);
		}
	}
}
