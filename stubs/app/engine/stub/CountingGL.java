// Stand-in for the GPU (GL10) during the start example: see the class comment.
package app.engine.stub;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.HashSet;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stands in for the GPU's GL10 during the start example. glGenTextures hands out distinct ids
 * from 1 up; draw calls (glDrawArrays, glDrawElements) are counted per frame, along with the
 * distinct textures bound for them while GL_TEXTURE_2D is on. Everything else does nothing and
 * returns 0 (false, null).
 */
public final class CountingGL implements InvocationHandler{
	public final GL10 gl;
	private int nextId;
	private int bound;
	private boolean texturing;
	private int draws;
	private final HashSet<Integer> textures;
	public CountingGL() {
		this.gl = (GL10)Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, this);
		this.nextId = 1;
		this.textures = new HashSet<>();
	}

	/**
	 * Draw calls since the last resetFrame.
	 */
	public final int draws() {
		return this.draws;
	}

	/**
	 * Distinct textures drawn with since the last resetFrame.
	 */
	public final int textures() {
		return this.textures.size();
	}

	public final void resetFrame() {
		this.draws = 0;
		this.textures.clear();
	}

	@Override
	public final Object invoke(final Object proxy, final Method method, final Object[] args) {
		switch (method.getName()) {
			case "glGenTextures":
				final int n = (Integer)args[0];
				if (args[1] instanceof int[]) {
					for (int i = 0; i < n; ++i) {
						((int[])args[1])[(Integer)args[2] + i] = this.nextId++;
					}
				}
				else {
					final IntBuffer buffer = (IntBuffer)args[1];
					for (int i = 0; i < n; ++i) {
						buffer.put(buffer.position() + i, this.nextId++);
					}
				}
				break;
			case "glBindTexture":
				if ((Integer)args[0] == GL10.GL_TEXTURE_2D) {
					this.bound = (Integer)args[1];
				}
				break;
			case "glEnable":
			case "glDisable":
				if ((Integer)args[0] == GL10.GL_TEXTURE_2D) {
					this.texturing = method.getName().equals("glEnable");
				}
				break;
			case "glDrawArrays":
			case "glDrawElements":
				++this.draws;
				if (this.texturing && this.bound != 0) {
					this.textures.add(this.bound);
				}
				break;
			case "hashCode":
				return System.identityHashCode(proxy);
			case "equals":
				return proxy == args[0];
			case "toString":
				return "CountingGL";
			default:
				break;
		}
		final Class<?> type = method.getReturnType();
		if (type == int.class) {
			return 0;
		}
		if (type == boolean.class) {
			return false;
		}
		if (type == float.class) {
			return 0.0f;
		}
		return null;
	}
}
