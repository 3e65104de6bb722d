package app.property;

import android.hardware.Camera;

import java.util.Comparator;

/**
 * Orders preview sizes, none of which covers the display, by area from the largest down, so the
 * one closest to covering it comes first.
 */
class ArbitrarySizeComparator implements Comparator<Camera.Size> {
	final CameraPreviewController controller;

	ArbitrarySizeComparator(CameraPreviewController controller) {
		this.controller = controller;
	}

	@Override
	public int compare(Camera.Size a, Camera.Size b) {
		return Long.compare((long) b.width * b.height, (long) a.width * a.height);
	}
}
