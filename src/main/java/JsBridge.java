import java.applet.Applet;

import netscape.javascript.JSObject;

final class JsBridge {

	/**
	 * Does nothing and returns null when b is false. Runtime exceptions pass through unwrapped,
	 * unlike elsewhere.
	 */
	static final Object callJavaScript(
		boolean b, String methodName, Applet applet) throws Throwable {
		try {
			if (!b)
				return null;
			JSObject window = JSObject.getWindow(applet);
			return window.call(methodName, null);
		} catch (RuntimeException runtimeexception) {
			throw runtimeexception;
		}
	}
}
