/*
 * Shared static state: a URL set to null, two ints zeroed and an int array.
 */
import java.net.URL;

final class AppletConfig {
	static URL codeBase;
	static int loads;
	static int flags;
	static int[] pixels;

	static {
		loads = 0;
		flags = 0;
		codeBase = null;
	}
}
