package app.property;

import javax.microedition.khronos.opengles.GL10;

/**
 * Holds a model-view matrix, a projection matrix and a viewport, and applies
 * the matrices to a GL10 instance.
 */
public class MatrixState {
  public final float[] modelViewMatrix = new float[16];
  public final float[] projectionMatrix = new float[16];
  public int[] viewport;

  /**
   * Applies the matrix state to {@code gl}.
   */
  public void apply(GL10 gl) {
    // Projection first, so the matrix mode left active is modelview.
    applyProjection(gl);
    applyModelView(gl);
  }

  void applyModelView(GL10 gl) {
    applyMatrix(gl, GL10.GL_MODELVIEW, modelViewMatrix);
  }

  void applyProjection(GL10 gl) {
    applyMatrix(gl, GL10.GL_PROJECTION, projectionMatrix);
  }

  private void applyMatrix(GL10 gl, int matrixType, float[] matrix) {
    // gl must be an ExtendedGL10, or this cast throws.
    ExtendedGL10 extGl = (ExtendedGL10) gl;
    extGl.glMatrixMode(matrixType);
    extGl.loadMatrix(matrix, 0);
  }

  /**
   * Sets the viewport to the specified width and height.
   */
  public void setViewport(int width, int height) {
    // viewport stays null until this is called; projectPoint reads it.
    this.viewport = new int[] { 0, 0, width, height };
  }
}
