/*
 * Opens a camera, choosing the first back-facing one or, if there is none, the last one listed,
 * and streams its preview into the SurfaceTexture that the TextureView listener callbacks hand
 * over. Preview starts only when both the opened camera from start() and the surface from
 * onSurfaceTextureAvailable are present, whichever arrives last, because both paths end in
 * startPreview(). When preview starts, the listener receives the surface dimensions and reads the
 * chosen camera size through getPreviewSize(). Destroying the surface or calling stop() releases
 * the camera.
 */
package app.property;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CameraPreviewController implements PreviewController {
	private final Context context;
	private final PreviewSizeListener callback;
	private Camera camera;
	private SurfaceTexture surfaceTexture;
	private PreviewSize previewSize;

	/**
	 * Stays -1 while no camera has been picked, and start() returns early in that case.
	 */
	private int cameraId = -1;
	private int orientation = 0;

	/**
	 * These stay -1 until a surface arrives, and they are what startPreview reports to the
	 * listener.
	 */
	private int surfaceWidth = -1;
	private int surfaceHeight = -1;

	public CameraPreviewController(Context ctx, PreviewSizeListener callback) {
		context = ctx;
		this.callback = callback;
	}

	@Override
	public void start() {
		// A repeated start() releases the camera it already holds before opening one again.
		stop();

		Camera.CameraInfo camInfo = new Camera.CameraInfo();

		// For example, with camera 0 facing front and camera 1 facing back, the loop stops at
		// cameraId 1. If every camera faces front, the last index is kept.
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, camInfo);

			orientation = camInfo.orientation;
			cameraId = i;

			if (camInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				break;
			}
		}

		if (cameraId < 0) return;

		Camera camera = Camera.open(cameraId);
		if (camera == null) return;

		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// The preview is always shown turned 90 degrees, which is why CameraTextureView swaps the
		// width and height of the preview size.
		camera.setDisplayOrientation(90);
		List<Camera.Size> previewSizes = camera.getParameters().getSupportedPreviewSizes();
		List<Camera.Size> betterSizes = new ArrayList<Camera.Size>();
		// Both the display and each size are compared as long side against short side, so
		// orientation doesn't matter. For a 1080x1920 display, 1920x1080 qualifies but 1280x720
		// does not.
		int displayWidth = Math.max(metrics.heightPixels, metrics.widthPixels);
		int displayHeight = Math.min(metrics.heightPixels, metrics.widthPixels);

		for(Camera.Size size : previewSizes) {
			int w = Math.max(size.width, size.height);
			int h = Math.min(size.width, size.height);
			if(w>=displayWidth && h>=displayHeight) betterSizes.add(size);
		}

		// If any size covers the display, the minimum under FittingSizeComparator among those
		// sizes wins. Otherwise the minimum under ArbitrarySizeComparator over all sizes is used.
		Camera.Size res = betterSizes.size()>0?
				Collections.min(betterSizes, new FittingSizeComparator(this)) :
				Collections.min(previewSizes, new ArbitrarySizeComparator(this));

		Camera.Parameters parameters = camera.getParameters();
		parameters.setPreviewSize(res.width, res.height);

		// Auto focus is requested only when the camera lists it.
		if (parameters.getSupportedFocusModes().contains(
				Camera.Parameters.FOCUS_MODE_AUTO)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		}

		camera.setParameters(parameters);

		// The field is assigned only after configuration succeeds, so the early returns above
		// leave it null and startPreview does nothing.
		this.camera = camera;
		this.previewSize = new PreviewSize(res.width, res.height);
		startPreview();
	}

	@Override
	public void stop() {
		if(camera==null) return;

		camera.cancelAutoFocus();
		camera.stopPreview();
		camera.release();

		// Clearing the field makes a second stop() a no-op and makes startPreview skip.
		camera = null;
	}

	@Override
	public PreviewSize getPreviewSize() {
		return previewSize;
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		surfaceTexture = surface;
		this.surfaceWidth = width;
		this.surfaceHeight = height;

		startPreview();
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		// The surface is dropped before stop() so a later start() waits for a new surface.
		// Returning true lets the TextureView release the surface itself.
		surfaceTexture = null;
		stop();
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}

	private void startPreview() {
		if(camera==null || surfaceTexture==null) return;
		try {
			camera.setPreviewTexture(surfaceTexture);
			camera.startPreview();
			// The listener receives the surface size, not the camera size, and must ask
			// getPreviewSize() for the latter.
			callback.onPreviewSize(surfaceWidth, surfaceHeight);
		} catch (IOException ioe) {
			stop();
		}
	}
}
