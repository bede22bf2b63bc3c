/*
 * Runs the whole client against the local content server and the echo game server, both on free
 * ports chosen through port 0, types a line into its window, and expects the line to come back
 * into the chat list.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.KeyEvent;
import java.io.File;
import java.lang.reflect.Field;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {
	@TempDir
	File cacheFolder;

	@Test
	void clientLoadsShowsItsWindowAndGetsATypedLineBackIntoTheList() throws Exception {
		ContentServer content = new ContentServer(0, new File("stubs/content"));
		GameServer game = new GameServer(0);
		client.main(new String[] { "http://127.0.0.1:" + content.port() + "/", cacheFolder.getPath(), "127.0.0.1",
				String.valueOf(game.port()) });
		// Polls up to 200 x 50 ms, 10 s in all, for the shell to finish loading.
		for (int i = 0; i < 200 && (SpanRenderer.handle == null || !SpanRenderer.handle.loaded); i++)
			Thread.sleep(50);
		Canvas shell = SpanRenderer.handle;
		assertTrue(shell.loaded, "loading finished");
		assertTrue(GameFrame.instance.isShowing());
		for (char c : "hi there\n".toCharArray())
			GameFrame.instance.dispatchEvent(new KeyEvent(GameFrame.instance, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
		// The list is the chatList row of the private optionLabels, polled for up to 5 s until its
		// first line arrives; the input line must then be empty again.
		Field labels = WidgetList.class.getDeclaredField("optionLabels");
		labels.setAccessible(true);
		String[] list = ((String[][]) labels.get(shell.panel))[shell.chatList];
		for (int i = 0; i < 100 && list[0] == null; i++)
			Thread.sleep(50);
		assertEquals("hi there", list[0]);
		assertEquals("", shell.panel.getLabel(99, shell.chatInput));
	}
}
