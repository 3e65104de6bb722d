/*
 * The contract for a camera preview source that also serves as a TextureView surface listener. It
 * can be started and stopped and exposes the preview size it chose. The Factory returns a
 * CameraPreviewController, and PreviewSizeListener is the callback through which the controller
 * reports the surface dimensions.
 */
package app.property;

import android.content.Context;
import android.view.TextureView;

public interface PreviewController extends TextureView.SurfaceTextureListener {
	void start();

	void stop();

	PreviewSize getPreviewSize();

	public static class Factory {
		public static PreviewController create(Context ctx, PreviewSizeListener callback) {
			return new CameraPreviewController(ctx, callback);
		}
	}

	public static class PreviewSize {
		public final int width;
		public final int height;

		public PreviewSize(int width, int height) {
			this.width = width;
			this.height = height;
		}
	}

	public static interface PreviewSizeListener {
		void onPreviewSize(int w, int h);
	}
}
