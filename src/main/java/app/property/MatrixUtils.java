package app.property;

import android.opengl.GLU;
import android.opengl.Matrix;

public class MatrixUtils {
  private final static float[] IDENTITY_MATRIX = new float[] {
      1.0f, 0.0f, 0.0f, 0.0f,
      0.0f, 1.0f, 0.0f, 0.0f,
      0.0f, 0.0f, 1.0f, 0.0f,
      0.0f, 0.0f, 0.0f, 1.0f
  };

  /**
   * @param heading - rotation about the Y axis, in radians
   * @param tilt    - rotation about the X axis, in radians
   * @return a 3D position of camera on a virtual sphere of radius 10
   */

  public static float[] computeCameraPosition(double heading, double tilt) {
    // Starts 10 units down -Z. With w = 0, multiplyMV applies only the rotation.
    float[] position3D = new float[] { 0.0f, 0.0f, -10.0f, 0.0f };
    float[] cameraPosition = new float[] { 0.0f, 0.0f, 0.0f, 0.0f };
    // Cloned so rotateM does not alter the shared identity constant.
    float[] rotationMatrix = IDENTITY_MATRIX.clone();

    // Heading is turned the other way and applied before tilt, e.g. heading π/2 gives 270°.
    Matrix.rotateM(rotationMatrix, 0,
        360.0f - (float) Math.toDegrees(heading), 0.0f, 1.0f, 0.0f);
    Matrix.rotateM(rotationMatrix, 0,
        (float) Math.toDegrees(tilt), 1.0f, 0.0f, 0.0f);

    Matrix.multiplyMV(cameraPosition, 0, rotationMatrix, 0,
        position3D, 0);

    return cameraPosition;
  }

  /**
   * @return projects a 3D point to screen coordinates using a given model-view
   *         and projection matrix
   */

  public static float[] projectPoint(MatrixState state, float[] point) {
    float[] modelViewMatrix = state.modelViewMatrix;
    float[] projectionMatrix = state.projectionMatrix;
    int[] viewport = state.viewport;
    // Receives window x, window y and depth.
    float[] pointScreen = new float[3];

    GLU.gluProject(point[0], point[1], point[2],
        modelViewMatrix, 0,
        projectionMatrix, 0,
        viewport, 0,
        pointScreen, 0);

    return pointScreen;
  }
}
