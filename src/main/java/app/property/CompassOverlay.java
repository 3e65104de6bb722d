/*
 * Draws a compass dial in the top-right corner of an OpenGL view, with one arrow for each property
 * marker placed by bearing and distance relative to the current heading. On each draw call,
 * renderBitmap paints the dial and arrows into a fresh Bitmap, uploadTexture sends it to GL, and
 * the result is drawn as a single quad built with RectMesh. setMarkers and renderBitmap share
 * markerList under its own lock, so the list can be replaced from another thread while frames
 * render. initGl must run before draw, because draw uses compassMesh.
 */
package app.property;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.opengl.GLUtils;
import android.util.TypedValue;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class CompassOverlay {

	private final Context context;
	private final List<PropertyDistance> markerList = new ArrayList<PropertyDistance>();

	private final Bitmap compassBitmap;
	private final Bitmap arrowBitmap;
	/**
	 * The dial's height is used as both sides of the square texture and of the on-screen quad.
	 */
	private final int size;
	/**
	 * A 20dp gap in pixels, used for both the top and the right margin of the quad.
	 */
	private final int marginX;
	/**
	 * Pixel length that a scaled distance of 1.0 maps to when arrows are placed (22dp).
	 */
	private final int radius;
	private final Paint paint;

	private RectMesh compassMesh;
	/**
	 * Holds the current frame's texture name; zero means none has been generated on this surface
	 * yet.
	 */
	private final int[] textureName = new int[1];

	/**
	 * Degrees the view faces; renderBitmap subtracts it from each marker bearing.
	 */
	private float heading;
	private int viewHeight;
	private int viewWidth;

	public CompassOverlay(Context context) {
		this.context = context;
		this.compassBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.ic_compass);
		this.arrowBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.ic_compass_arrow);
		this.size = compassBitmap.getHeight();
		this.marginX = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
				this.context.getResources().getDisplayMetrics());
		this.radius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 22,
				this.context.getResources().getDisplayMetrics());
		paint = new Paint();
		paint.setFilterBitmap(true);
		paint.setAntiAlias(true);
	}

	public void setViewSize(int w, int h) {
		this.viewWidth = w;
		this.viewHeight = h;
	}

	public void setHeading(float heading) {
		this.heading = heading;
	}

	public void initGl(GL10 gl, Context context) {
		this.compassMesh = new RectMesh(size, size);
		// A new surface holds none of the old one's textures, so no name is left to free.
		textureName[0] = 0;
	}

	public void draw(GL10 gl) {
		// The quad's right edge sits marginX in from the view's right edge and its top sits
		// marginX down, so setViewSize must have been called for it to land in the corner.
		compassMesh.addQuad(new Rect(0, 0, size, size), new Rect(
				viewWidth - compassMesh.getTextureWidth() - marginX,
				marginX,
				viewWidth - marginX,
				marginX + compassMesh.getTextureHeight()), 0);
		// The texture is rebuilt every frame, so the heading and marker changes show on the next
		// draw.
		uploadTexture(gl);

		final float[] meshVerts = compassMesh.getVertices();
		final short[] meshIndices = compassMesh.getIndices();
		final float[] meshUVs = compassMesh.getTexCoords();

		// Floats take 4 bytes and shorts 2, and GL reads direct buffers in native byte order, so
		// each array is copied this way before its pointer is passed.
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(meshVerts.length * 4);
		byteBuffer.order(ByteOrder.nativeOrder());
		final FloatBuffer verticesBuffer = byteBuffer.asFloatBuffer();
		verticesBuffer.put(meshVerts);
		verticesBuffer.position(0);

		byteBuffer = ByteBuffer.allocateDirect(meshIndices.length * 2);
		byteBuffer.order(ByteOrder.nativeOrder());
		final ShortBuffer indicesBuffer = byteBuffer.asShortBuffer();
		indicesBuffer.put(meshIndices);
		indicesBuffer.position(0);

		byteBuffer = ByteBuffer.allocateDirect(meshUVs.length * 4);
		byteBuffer.order(ByteOrder.nativeOrder());
		final FloatBuffer texBuffer = byteBuffer.asFloatBuffer();
		texBuffer.put(meshUVs);
		texBuffer.position(0);

		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glColor4f(1f, 1f, 1f, 1f);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureName[0]);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texBuffer);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, verticesBuffer);
		gl.glDrawElements(GL10.GL_TRIANGLES, meshIndices.length, GL10.GL_UNSIGNED_SHORT, indicesBuffer);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);

		compassMesh.clear();
	}

	private void uploadTexture(GL10 gl) {
		Bitmap b = renderBitmap();

		// The previous frame's texture is deleted and a new name generated, which releases its image
		// before the new upload.
		gl.glDeleteTextures(1, textureName, 0);
		gl.glGenTextures(1, textureName, 0);

		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureName[0]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, b, 0);
		// texImage2D has already copied the pixels into GL, so the Bitmap can be freed right away.
		b.recycle();
	}

	private Bitmap renderBitmap() {
		double halfSize = size / 2.0;
		// ARGB_8888 keeps an alpha channel, so the pixels outside the dial stay transparent.
		final Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(bitmap);
		canvas.drawBitmap(compassBitmap, 0, 0, paint);
		float headingOffset = 360 - heading;
		// Moving the origin to the dial's centre lets drawMarker place arrows with plain polar
		// offsets.
		canvas.translate((int) halfSize, (int) halfSize);
		final Rect src = new Rect(0, 0, arrowBitmap.getWidth(), arrowBitmap.getHeight());
		// Same lock as setMarkers, so a list swap cannot happen while arrows are being drawn.
		synchronized (markerList) {
			for (PropertyDistance marker : markerList) {
				drawMarker(canvas, headingOffset, src, marker);
			}
		}
		return bitmap;
	}

	private void drawMarker(Canvas canvas, float headingOffset, Rect srcRect, PropertyDistance marker) {
		float bearing = marker.getBearing();
		float[] results = marker.getResults();
		// The first result is divided by the marker's scale and multiplied by radius; for example,
		// 500 / 1000 * 44 px gives an arrow 22 px from the centre.
		float distance = results[0] / marker.getScale();
		distance *= radius;

		// With bearing 90 and heading 0, the angle is 450°, giving sin 1 and cos 0, so the arrow
		// sits 22 px right of centre.
		double bearingRadians = Math.toRadians(bearing + headingOffset);
		float x = (float) (distance * Math.sin(bearingRadians));
		float y = (float) (distance * Math.cos(bearingRadians));

		final Rect dstRect = new Rect(srcRect);
		// The offset centres the arrow on (x, -y); y is negated because canvas y grows downward,
		// so a positive cosine moves the arrow up.
		dstRect.offsetTo((int) x - srcRect.width() / 2, (int) -y - srcRect.height() / 2);
		canvas.drawBitmap(arrowBitmap, srcRect, dstRect, paint);
	}

	public void setMarkers(List<PropertyDistance> listResult) {
		synchronized (markerList) {
			markerList.clear();
			markerList.addAll(listResult);
		}
	}
}
