/*
 * Checks the platform glue. OptionMenu.reportError sends an error report to a local ContentServer
 * at the applet's code base. JsBridge.callJavaScript reaches the page only when its first argument
 * is true. MenuHandler.postEvent delivers an ActionEvent to the source's listeners.
 * BZip2State.platform is set before the calls that read it.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.applet.Applet;
import java.awt.Button;
import java.io.File;
import java.net.URL;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import netscape.javascript.JSObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlatformTest {
	@TempDir
	File cacheFolder;

	@Test
	void reportErrorSendsTheReportToTheCodeBase() throws Exception {
		ContentServer server = new ContentServer(0, new File("stubs/content"));
		try {
			URL codeBase = new URL("http://127.0.0.1:" + server.port() + "/");
			BZip2State.platform = new GameContext(null, cacheFolder);
			// No applet means no code base, so nothing is sent, which the single entry later found
			// in server.errors confirms.
			OptionMenu.reportError(null, (byte) -44, "outside a browser: no code base, no report");
			BZip2State.platform.applet = new Applet() {
				public URL getCodeBase() {
					return codeBase;
				}
			};
			IllegalStateException error = new IllegalStateException("no map");
			error.setStackTrace(new StackTraceElement[] { new StackTraceElement("Login", "run", "Login.java", 12) });
			OptionMenu.reportError(ExceptionWrapper.wrap(error, "pa.B({...},315,null)"), (byte) -44, "at login");
			// ':' goes out as %3a, spaces and braces as they are
			assertEquals(java.util.Arrays.asList("c=" + TextureMapper.writeCount + "&u=" + ResourceCache.timestamp
					+ "&v1=1&v2=0&e=pa.B({...},315,null) | Login.run%3a12 | java.lang.IllegalStateException%3a no map | at login"),
					server.errors);
		} finally {
			server.stop();
		}
	}

	@Test
	void callJavaScriptReachesThePageOnlyWhenAllowed() throws Throwable {
		assertNull(JsBridge.callJavaScript(true, "loggedin", null));
		assertNull(JsBridge.callJavaScript(false, "loggedout", null));
		// JSObject.calls records the functions called on the page, and only "loggedin" got
		// through.
		assertEquals(java.util.Arrays.asList("loggedin"), JSObject.calls());
	}

	@Test
	void postEventPostsItsActionEventOnThePlatformsQueue() throws Exception {
		BlockingQueue<String> performed = new ArrayBlockingQueue<String>(1);
		Button source = new Button();
		source.addActionListener(e -> performed.add(e.getActionCommand()));
		MenuHandler.postEvent(1001, new GameContext(null, cacheFolder), source);
		// The listener must receive the command "dummy" within five seconds, or poll returns null
		// and the check fails.
		assertEquals("dummy", performed.poll(5, TimeUnit.SECONDS));
	}
}
