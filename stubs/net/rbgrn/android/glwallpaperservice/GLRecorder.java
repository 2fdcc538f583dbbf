// Stand-in for a GL device (none here): a GL10 that records each call with its arguments.
package net.rbgrn.android.glwallpaperservice;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

/**
 * Float buffers are recorded as copies of what they hold at the call. glDrawArrays also records,
 * after its own arguments, what the vertex, texture-coordinate and (while enabled) colour arrays hold then.
 */
public class GLRecorder implements InvocationHandler {

	public static final class Call {
		public final String name;
		public final Object[] args;

		Call(String name, Object[] args) {
			this.name = name;
			this.args = args;
		}
	}

	public final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, this);
	public final List<Call> calls = new ArrayList<Call>();
	private final Map<String, FloatBuffer> mArrays = new HashMap<String, FloatBuffer>();
	private int mNextTextureName = 1;

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) {
		String name = method.getName();
		Object[] recorded = args == null ? new Object[0] : args.clone();
		for (int i = 0; i < recorded.length; i++) {
			if (recorded[i] instanceof FloatBuffer) {
				recorded[i] = copy((FloatBuffer) recorded[i]);
			}
		}
		if (name.equals("glGenTextures")) {
			int[] names = (int[]) args[1];
			for (int i = 0; i < (Integer) args[0]; i++) {
				names[(Integer) args[2] + i] = mNextTextureName++;
			}
		}
		else if (name.endsWith("Pointer")) {
			mArrays.put(name, (FloatBuffer) args[3]);
		}
		else if (name.equals("glDisableClientState") && (Integer) args[0] == GL10.GL_COLOR_ARRAY) {
			mArrays.remove("glColorPointer");
		}
		else if (name.equals("glDrawArrays")) {
			recorded = new Object[] { args[0], args[1], args[2], copy(mArrays.get("glVertexPointer")),
					copy(mArrays.get("glTexCoordPointer")), copy(mArrays.get("glColorPointer")) };
		}
		calls.add(new Call(name, recorded));
		return null;
	}

	private static float[] copy(FloatBuffer buffer) {
		if (buffer == null) {
			return null;
		}
		float[] floats = new float[buffer.capacity()];
		for (int i = 0; i < floats.length; i++) {
			floats[i] = buffer.get(i);
		}
		return floats;
	}
}
