package netscape.javascript;

import java.applet.Applet;

/*
 * Stand-in for the browser page's window object (the JDK's jdk.jsobject module lacks
 * getWindow(Applet)). It keeps the names of the functions called on it and returns null, as a
 * page function without a result does.
 */
public class JSObject {
	private static final java.util.List<String> called = new java.util.ArrayList<String>();

	public static JSObject getWindow(Applet applet) {
		return new JSObject();
	}

	/**
	 * Unlike the browser's JSObject, whose call runs the page's named function with args and
	 * returns that function's result, this stub ignores args and always returns null.
	 */
	public Object call(String name, Object[] args) {
		synchronized (called) {
			called.add(name);
		}
		return null;
	}

	/** The names of the functions called so far, oldest first. */
	public static java.util.List<String> calls() {
		synchronized (called) {
			return new java.util.ArrayList<String>(called);
		}
	}
}
