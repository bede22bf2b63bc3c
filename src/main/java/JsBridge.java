import java.applet.Applet;

import netscape.javascript.JSObject;

final class JsBridge {

	/**
	 * Does nothing and returns null when enabled is false. Runtime exceptions pass through unwrapped,
	 * unlike elsewhere.
	 */
	static final Object callJavaScript(
		boolean enabled, String methodName, Applet applet) throws Throwable {
		try {
			if (!enabled)
				return null;
			JSObject window = JSObject.getWindow(applet);
			return window.call(methodName, null);
		} catch (RuntimeException runtimeexception) {
			throw runtimeexception;
		}
	}
}
