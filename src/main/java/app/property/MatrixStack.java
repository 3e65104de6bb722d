/*
 * Keeps a stack of 4×4 float matrices in one flat array. top is the float offset of the current
 * matrix. Load, multiply, rotate, scale, translate, frustum and ortho act on that matrix in place;
 * push copies it one slot up, and pop returns to the one below. The int overloads take 16.16
 * fixed-point values and convert them before calling the float versions.
 */
package app.property;

import android.opengl.Matrix;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

class MatrixStack {
  private static final int MATRIX_SIZE = 16;
  private static final int MATRIX_COUNT = 2;

  /**
   * This is an offset in floats, not a matrix index: the second matrix starts at 16.
   */
  private int top;
  private float[] stack;
  /**
   * Two matrix slots for temporaries, slot 0 at offset 0 and slot 1 at offset 16.
   */
  private float[] scratch;

  public MatrixStack() {
    // Room for 32 matrices (512 floats), starting with the identity at offset 0.
    init(32);
  }

  private void init(int initialDepth) {
    this.stack = new float[MATRIX_SIZE * initialDepth];
    this.scratch = new float[MATRIX_SIZE * MATRIX_COUNT];
    loadIdentity();
  }

  public void frustum(float left, float right,
      float bottom, float top,
      float near, float far) {
    // frustumM writes the whole matrix, so the current matrix is replaced rather than multiplied.
    Matrix.frustumM(stack, this.top,
        left, right, bottom, top,
        near, far);
  }

  public void frustum(int left, int right,
      int bottom, int top,
      int near, int far) {
    frustum(fixedToFloat(left), fixedToFloat(right),
        fixedToFloat(bottom), fixedToFloat(top),
        fixedToFloat(near), fixedToFloat(far));
  }

  public void loadIdentity() {
    Matrix.setIdentityM(stack, this.top);
  }

  public void loadMatrix(float[] m, int offset) {
    System.arraycopy(m, offset, stack, this.top, MATRIX_SIZE);
  }

  public void loadMatrix(FloatBuffer m) {
    // Reads 16 floats from the buffer's position and advances it past them.
    m.get(stack, this.top, MATRIX_SIZE);
  }

  public void loadMatrix(int[] m, int offset) {
    for (int i = 0; i < MATRIX_SIZE; ++i) {
      stack[this.top + i] = fixedToFloat(m[offset + i]);
    }
  }

  public void loadMatrix(IntBuffer m) {
    for (int i = 0; i < MATRIX_SIZE; ++i) {
      stack[this.top + i] = fixedToFloat(m.get());
    }
  }

  public void multMatrix(float[] m, int offset) {
    // The current matrix is copied to slot 0 first because multiplyMM writes its result at top,
    // which must not overlap its inputs; the result is current × m.
    System.arraycopy(stack, this.top, scratch, 0, MATRIX_SIZE);
    Matrix.multiplyMM(stack, this.top, scratch, 0, m, offset);
  }

  public void multMatrix(FloatBuffer m) {
    // m goes into slot 1 so that the float overload can copy the current matrix into slot 0
    // without overwriting it.
    m.get(scratch, MATRIX_SIZE, MATRIX_SIZE);
    multMatrix(scratch, MATRIX_SIZE);
  }

  public void multMatrix(int[] m, int offset) {
    for (int i = 0; i < MATRIX_SIZE; ++i) {
      scratch[i + MATRIX_SIZE] = fixedToFloat(m[offset + i]);
    }

    multMatrix(scratch, MATRIX_SIZE);
  }

  public void multMatrix(IntBuffer m) {
    for (int i = 0; i < MATRIX_SIZE; ++i) {
      scratch[i + MATRIX_SIZE] = fixedToFloat(m.get());
    }

    multMatrix(scratch, MATRIX_SIZE);
  }

  public void ortho(float left, float right,
      float bottom, float top,
      float near, float far) {
    // As with frustum, the current matrix is replaced, not multiplied.
    Matrix.orthoM(stack, this.top,
        left, right, bottom, top,
        near, far);
  }

  public void ortho(int left, int right,
      int bottom, int top,
      int near, int far) {
    ortho(fixedToFloat(left), fixedToFloat(right),
        fixedToFloat(bottom), fixedToFloat(top),
        fixedToFloat(near), fixedToFloat(far));
  }

  public void pop() {
    // Popping when top is 0 throws "stack underflow".
    checkBounds(-1);
    moveTop(-1);
  }

  public void push() {
    checkBounds(+1);
    // The new top starts as a copy of the current matrix, so changes made after push are dropped
    // again by pop.
    System.arraycopy(stack, this.top,
        stack, this.top + MATRIX_SIZE,
        MATRIX_SIZE);
    moveTop(+1);
  }

  public void rotate(float a, float x, float y, float z) {
    // The rotation goes to slot 0 and the current matrix to slot 1, then current × rotation is
    // written back at top.
    Matrix.setRotateM(scratch, 0, a, x, y, z);
    System.arraycopy(stack, this.top,
        scratch, MATRIX_SIZE,
        MATRIX_SIZE);

    Matrix.multiplyMM(stack, this.top,
        scratch, MATRIX_SIZE,
        scratch, 0);
  }

  public void rotate(int a, int x, int y, int z) {
    rotate(fixedToFloat(a), fixedToFloat(x),
        fixedToFloat(y), fixedToFloat(z));
  }

  public void scale(float x, float y, float z) {
    // scaleM and translateM with a single offset modify the current matrix in place, multiplying
    // on the right.
    Matrix.scaleM(stack, this.top, x, y, z);
  }

  public void scale(int x, int y, int z) {
    scale(fixedToFloat(x),
        fixedToFloat(y),
        fixedToFloat(z));
  }

  public void translate(float x, float y, float z) {
    Matrix.translateM(stack, this.top, x, y, z);
  }

  public void translate(int x, int y, int z) {
    translate(fixedToFloat(x),
        fixedToFloat(y),
        fixedToFloat(z));
  }

  public void getMatrix(float[] m, int offset) {
    System.arraycopy(stack, this.top, m, offset, MATRIX_SIZE);
  }

  // converts a 16.16 fixed-point value to float
  private float fixedToFloat(int fixed) {
    // The factor is 1/65536, so 65536 becomes 1.0 and 98304 becomes 1.5.
    return fixed * 1.5258789e-05f;
  }

  private void checkBounds(int direction) {
    // With 512 floats, push from top 480 gives newTop 496, which fits (496 + 16 = 512); push from
    // 496 gives 512 and overflows, so at most 32 matrices are held. Both errors are
    // IllegalArgumentException.
    int newTop = this.top + (direction * MATRIX_SIZE);
    if (newTop < 0) {
      throw new IllegalArgumentException("stack underflow");
    }

    if (newTop + MATRIX_SIZE > stack.length) {
      throw new IllegalArgumentException("stack overflow");
    }
  }

  private void moveTop(int direction) {
    this.top += MATRIX_SIZE * direction;
  }
}
