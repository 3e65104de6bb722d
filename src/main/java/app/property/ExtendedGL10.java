package app.property;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

/**
 * A GL10 that can also load a whole matrix into the current matrix mode. Painter wraps the
 * surface's GL in one, so MatrixState can apply its matrices.
 */
public interface ExtendedGL10 extends GL10 {

	void loadMatrix(float[] m, int offset);

	class Wrapper implements InvocationHandler {
		private final GL10 gl;

		private Wrapper(GL10 gl) {
			this.gl = gl;
		}

		static ExtendedGL10 wrap(GL gl) {
			return (ExtendedGL10) Proxy.newProxyInstance(ExtendedGL10.class.getClassLoader(),
					new Class<?>[]{ExtendedGL10.class}, new Wrapper((GL10) gl));
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			if (method.getName().equals("loadMatrix")) {
				gl.glLoadMatrixf((float[]) args[0], (Integer) args[1]);
				return null;
			}
			try {
				return method.invoke(gl, args);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
		}
	}
}
