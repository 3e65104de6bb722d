package app.property;

import android.graphics.Rect;

import java.util.ArrayList;

/**
 * Accumulates textured quads as flat lists of xyz vertices, triangle indices and normalized
 * texture coordinates, and converts them to primitive arrays for GL pointer calls. Each addQuad
 * appends four vertices, six indices and four coordinate pairs in matching corner order; clear
 * empties all three lists so indices restart at 0.
 */
public class RectMesh {
	private final ArrayList<Float> vertices = new ArrayList<Float>();
	private final ArrayList<Short> indices = new ArrayList<Short>();
	private final ArrayList<Float> texCoords = new ArrayList<Float>();

	private final int textureWidth;

	private final int textureHeight;

	public int getTextureWidth() {
		return textureWidth;
	}

	public int getTextureHeight() {
		return textureHeight;
	}

	public RectMesh(int textureWidth, int textureHeight) {
		this.textureWidth = textureWidth;
		this.textureHeight = textureHeight;
	}

	public void addQuad(Rect textureRegion, Rect screenRegion, int rotation) {
		// Rotation
		double rad = (rotation / 180.0) * Math.PI;
		double cos = Math.cos(rad);
		double sin = Math.sin(rad);

		// Integer division truncates odd sizes, so a 401px wide region gives halfWidth 200;
		// halfHeight is negative for a normal Rect, where top is less than bottom.
		float halfWidth = (screenRegion.right - screenRegion.left) / 2;
		float halfHeight = (screenRegion.top - screenRegion.bottom) / 2;

		float[] x = new float[] {-halfWidth, -halfWidth, halfWidth, halfWidth};
		float[] y = new float[] {halfHeight, -halfHeight, -halfHeight, halfHeight};
		float xr, yr;
		for (int i = 0; i < x.length; i++) {
			xr = (float) (x[i] * cos - y[i] * sin);
			yr = (float) (x[i] * sin + y[i] * cos);
			// Corners turn about the origin, then move to the region's centre: left 340, top 600,
			// right 740, bottom 1000 at rotation 0 give (340,600), (340,1000), (740,1000),
			// (740,600).
			x[i] = xr + (screenRegion.left + halfWidth);
			y[i] = yr + (screenRegion.bottom + halfHeight);
		}

		for (int i = 0; i < x.length; i++) {
			vertices.add(x[i]);
			vertices.add(y[i]);
			vertices.add(0.0f);
		}

		// Index buffers
		short s = -1;
		// The next base is the last index added, the highest of the previous quad: the first quad
		// gets 0,1,2,0,2,3 and the second 4,5,6,4,6,7.
		if (!indices.isEmpty()) {
			s = indices.get(indices.size() - 1);
		}
		indices.add((short) (s + 1));
		indices.add((short) (s + 2));
		indices.add((short) (s + 3));
		indices.add((short) (s + 1));
		indices.add((short) (s + 3));
		indices.add((short) (s + 4));

		// Texture corners follow the vertex order, each divided by the texture size, so a quad
		// over the whole texture maps to 0..1.
		x = new float[] {textureRegion.left, textureRegion.left, textureRegion.right, textureRegion.right};
		y = new float[] {textureRegion.top, textureRegion.bottom, textureRegion.bottom, textureRegion.top};
		for (int i = 0; i < x.length; i++) {
			texCoords.add(x[i] / textureWidth);
			texCoords.add(y[i] / textureHeight);
		}
	}

	public void clear() {
		vertices.clear();
		indices.clear();
		texCoords.clear();
	}

	public float[] getVertices() {
		return toFloatArray(vertices.toArray(new Float[vertices.size()]));
	}

	public short[] getIndices() {
		return toShortArray(indices.toArray(new Short[indices.size()]));
	}

	public float[] getTexCoords() {
		return toFloatArray(texCoords.toArray(new Float[texCoords.size()]));
	}

	/**
	 * Returns null rather than an empty array when nothing was added since the last clear.
	 */
	private float[] toFloatArray(Float[] array) {
		if (array == null) {
			return null;
		}
		if (array.length == 0) {
			return null;
		}
		float[] res = new float[array.length];
		for (int i = 0; i < array.length; i++) {
			res[i] = array[i];
		}
		return res;
	}

	private short[] toShortArray(Short[] array) {
		if (array == null) {
			return null;
		}
		if (array.length == 0) {
			return null;
		}
		short[] res = new short[array.length];
		for (int i = 0; i < array.length; i++) {
			res[i] = array[i];
		}
		return res;
	}
}
