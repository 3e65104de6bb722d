package app.property;

import android.hardware.Camera;

import java.util.Comparator;

/**
 * Orders preview sizes that cover the display by area, so the smallest of them, the closest fit,
 * comes first.
 */
class FittingSizeComparator implements Comparator<Camera.Size> {
	final CameraPreviewController controller;

	FittingSizeComparator(CameraPreviewController controller) {
		this.controller = controller;
	}

	@Override
	public int compare(Camera.Size a, Camera.Size b) {
		return Long.compare((long) a.width * a.height, (long) b.width * b.height);
	}
}
