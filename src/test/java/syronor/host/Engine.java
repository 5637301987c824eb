package syronor.host;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/** Calls AppActivity's private methods by reflection, as the engine calls them through JNI. */
public final class Engine {
	public static Object call(Object activity, String name, Object... args) {
		for (Method method : activity.getClass().getDeclaredMethods()) {
			if (method.getName().equals(name) && method.getParameterCount() == args.length) {
				try {
					method.setAccessible(true);
					return method.invoke(activity, args);
				} catch (ReflectiveOperationException e) {
					throw new AssertionError(e);
				}
			}
		}
		throw new AssertionError("no method " + name);
	}

	/** Reads a buffer from its start, as the engine does. */
	public static ByteBuffer buffer(Object activity, String getter) {
		ByteBuffer buffer = (ByteBuffer) call(activity, getter);
		buffer.rewind();
		return buffer;
	}

	/** Reads a length-prefixed UTF-8 string. */
	public static String readString(ByteBuffer buffer) {
		byte[] bytes = new byte[buffer.getInt()];
		buffer.get(bytes);
		return new String(bytes, StandardCharsets.UTF_8);
	}
}
