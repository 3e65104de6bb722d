/*
 * Draws, with OpenGL ES 1.x calls, a square caption texture holding a fixed line of text and an
 * arrow turned toward a point given to onHeadingChanged, centred just above the middle of the
 * screen. setScreenSize and initMesh must run before the first heading update or frame, since both
 * read the screen size and the mesh. onHeadingChanged either stores an angle in degrees or clears
 * it. Each draw then re-renders the bitmap, uploads it as a new texture, lays one quad into the
 * shared RectMesh, draws it and empties the mesh again.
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

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Display the direction towards a home on panorama view.
 */
public class DirectionOverlay implements PanoramaMarkerLayer.HeadingListener {
	private final Context context;
	private final Paint paint;
	private final Bitmap arrowBitmap;
	private final Rect textBounds;
	/**
	 * Pixel gap that lifts the quad above centre and pushes the caption below the arrow; 28dp is
	 * 84px on a 3x-density screen.
	 */
	private final int margin;
	private final int shadowOffset;

	private int screenWidth, screenHeight;

	private RectMesh mesh;
	private final int[] textureName = new int[1];
	/**
	 * Arrow angle in degrees; null, before the first update or after a point inside the box tested
	 * in onHeadingChanged, makes draw show nothing.
	 */
	private Float heading;
	/**
	 * Hides the overlay while keeping the last stored heading.
	 */
	private boolean headingUnknown;

	public DirectionOverlay(Context context) {
		this.context = context;
		margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28, context.getResources().getDisplayMetrics());
		shadowOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());
		float fontSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, context.getResources().getDisplayMetrics());

		arrowBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.ic_arrow);
		textBounds = new Rect();

		paint = new Paint();
		paint.setFilterBitmap(true);
		paint.setAntiAlias(true);
		paint.setTextSize(fontSize);
		paint.setShadowLayer(1, 0, shadowOffset, 0xFF000000);

		final String text = "The selected home is this way.";
		// The caption is measured once; its width becomes the side of the square texture in
		// initMesh and renderBitmap.
		paint.getTextBounds(text, 0, text.length(), textBounds);
		paint.setColor(0xFFFFFFFF);
	}

	public void setScreenSize(int screenWidth, int screenHeight) {
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
	}

	public void draw(GL10 gl) {
		if (heading == null || headingUnknown) {
			return;
		}

		uploadTexture(gl);

		// Centres the quad horizontally and lifts it margin pixels above vertical centre: a
		// 1080x1920 screen, a 400px texture and an 84px margin give left 340, right 740 and top
		// 676.
		int left = (screenWidth - mesh.getTextureWidth()) / 2;
		int right = left + mesh.getTextureWidth();
		int top = (screenHeight - mesh.getTextureHeight()) / 2 - margin;
		// initMesh builds the mesh square, so the width also serves as the quad height.
		int bottom = top + mesh.getTextureWidth();

		mesh.addQuad(new Rect(0, 0, mesh.getTextureWidth(), mesh.getTextureHeight()), new Rect(left, top, right, bottom), 0);

		float[] vertices = mesh.getVertices();
		short[] vertexIndices = mesh.getIndices();
		float[] textureCoords = mesh.getTexCoords();

		// GL10 pointer calls need direct buffers in native byte order, at 4 bytes per float and,
		// below, 2 per short; they are rebuilt every frame from the mesh arrays.
		ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4);
		vbb.order(ByteOrder.nativeOrder());
		FloatBuffer vertexBuffer = vbb.asFloatBuffer();
		vertexBuffer.put(vertices);
		((Buffer) vertexBuffer).position(0);

		ByteBuffer ibb = ByteBuffer.allocateDirect(vertexIndices.length * 2);
		ibb.order(ByteOrder.nativeOrder());
		ShortBuffer indexBuffer = ibb.asShortBuffer();
		indexBuffer.put(vertexIndices);
		((Buffer) indexBuffer).position(0);

		ByteBuffer tbb = ByteBuffer.allocateDirect(textureCoords.length * 4);
		tbb.order(ByteOrder.nativeOrder());
		FloatBuffer textureBuffer = tbb.asFloatBuffer();
		textureBuffer.put(textureCoords);
		((Buffer) textureBuffer).position(0);

		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		gl.glColor4f(1, 1, 1, 1);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureName[0]);

		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		// One quad gives six indices, two triangles.
		gl.glDrawElements(GL10.GL_TRIANGLES, vertexIndices.length, GL10.GL_UNSIGNED_SHORT, indexBuffer);

		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);

		// Emptying the mesh restarts the next frame's indices at 0; otherwise each frame would
		// stack another quad on the old ones.
		mesh.clear();
	}

	public void initMesh(GL10 gl, Context ctx) {
		// Both sides use the caption width, so the texture is square.
		mesh = new RectMesh(textBounds.width(), textBounds.width());
		// A new surface holds none of the old one's textures, so no name is left to free.
		textureName[0] = 0;
	}

	private void uploadTexture(GL10 gl) {
		// The last frame's texture is freed before a new name is generated for this one.
		gl.glDeleteTextures(1, textureName, 0);
		// When textureName holds 0, as after initMesh, the delete above does nothing, since GL
		// ignores name 0.
		gl.glGenTextures(1, textureName, 0);

		Bitmap textBitmap = renderBitmap();

		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureName[0]);
		// Linear filtering smooths the scaled caption, and edge clamping stops border texels
		// wrapping in from the opposite side.
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, textBitmap, 0);
		// texImage2D has already copied the pixels into GL, so the bitmap can be recycled at once.
		textBitmap.recycle();
	}

	@Override
	public void onHeadingChanged(float[] value) {
		if (value == null) {
			headingUnknown = true;
			return;
		}
		headingUnknown = false;

		double cx = screenWidth / 2.0;
		// The reference point is the screen centre shifted down by margin plus half the texture
		// height; a 1920px height, 84px margin and 400px texture give cy = 960 + 84 + 200 = 1244.
		double cy = screenHeight / 2.0 + margin + mesh.getTextureHeight() / 2.0;
		double x = value[0] - cx;
		double y = value[1] - cy;

		// Horizontally the box keeps value[0] between -margin and screenWidth - margin, so -84 to
		// 996 on a 1080px screen with an 84px margin.
		if (Math.abs(margin + x) < cx && Math.abs(margin * 2 + y) < cy - margin) {
			heading = null;
			return;
		}

		// atan2(x, y) measures from the downward screen axis toward positive x: a point 100px
		// right of the reference gives 90°, one 100px below gives 0°.
		double angle = Math.atan2(x, y);
		// When the third component exceeds 1, the angle turns by half a turn, so 90° becomes 270°.
		if (value[2] > 1.0f) {
			angle += Math.PI;
		}
		heading = (float) Math.toDegrees(angle);
	}

	private Bitmap renderBitmap() {
		final String text = "The selected home is this way.";

		int size = textBounds.width();
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// The caption stays unrotated at x 0, its baseline margin plus half the arrow height below
		// the square's centre, so it sits under the arrow.
		canvas.drawText(text, 0, size / 2.0f + margin + arrowBitmap.getHeight() / 2.0f, paint);
		if (heading != null) {
			// save and restore confine the rotation to the arrow, which turns about the square's
			// centre by heading degrees.
			canvas.save();
			canvas.rotate(heading, size / 2.0f, size / 2.0f);

			// The arrow fills a square centred in the bitmap whose side is the arrow's width; top
			// and bottom reuse left and right.
			int left = (size - arrowBitmap.getWidth()) / 2;
			int right = left + arrowBitmap.getWidth();
			int top = left;
			int bottom = right;
			canvas.drawBitmap(arrowBitmap, new Rect(0, 0, arrowBitmap.getWidth(), arrowBitmap.getHeight()), new Rect(left, top, right, bottom), paint);

			canvas.restore();
		}
		return bitmap;
	}
}
