/*
 * A TextureView that creates its own PreviewController and registers it as its surface listener.
 * When the controller reports the surface size, the view transforms the preview to fill itself.
 * start() and stop() are passed straight to the controller.
 */
package app.property;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.TextureView;

public class CameraTextureView extends TextureView implements PreviewController.PreviewSizeListener {
	private PreviewController controller;

	public CameraTextureView(Context context) {
		super(context);
		initController(context);
	}

	public CameraTextureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initController(context);
	}

	public CameraTextureView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initController(context);
	}

	/**
	 * Every constructor calls this, so the controller is in place before any surface callback can
	 * arrive.
	 */
	private void initController(Context context) {
		controller = PreviewController.Factory.create(context, this);
		setSurfaceTextureListener(controller);
	}

	@Override
	public void onPreviewSize(int w, int h) {
		PreviewController.PreviewSize size = controller.getPreviewSize();

		// There is no preview size until the controller has opened a camera.
		if(size==null) return;

		// A non-positive surface size would give an empty source rectangle.
		if(w<=0 || h<=0) return;

		Matrix matrix = new Matrix();
		RectF srcRect = new RectF(0, 0, w, h);
		// The preview is shown turned by 90 degrees, so its width runs down the view.
		RectF unionRect = new RectF(0, 0, size.height, size.width);

		float centerX = srcRect.centerX();
		float centerY = srcRect.centerY();

		// The preview keeps its aspect ratio and covers the view, cropped evenly at two sides.
		unionRect.offset(centerX - unionRect.centerX(), centerY - unionRect.centerY());
		matrix.setRectToRect(srcRect, unionRect, Matrix.ScaleToFit.FILL);
		// For a 1080x1500 view and a 1920x1080 preview, the union rectangle is 1080x1920, so x is
		// scaled by 1 and y by 1920/1500 = 1.28. The scale here is max(1, 0.78) = 1, so 210 pixels
		// are cropped at the top and 210 at the bottom.
		float scale = Math.max((float) w / size.height, (float) h / size.width);
		matrix.postScale(scale, scale, centerX, centerY);
		setTransform(matrix);
	}

	public void start() {
		controller.start();
	}

	public void stop() {
		controller.stop();
	}
}
