/*
 * Checks two things: createRenderer returns a renderer fed by a loader thread, which close stops
 * and clears; configure accepts only sample rates from 8000 to 48000, and nothing can render
 * before configure runs.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SoundTest {
	@TempDir
	File cacheFolder;

	@Test
	void createRendererHandsBackARendererThatItsLoaderThreadFeeds() throws Exception {
		RenderConfig.configure(5, -30638, 22050, false);
		AudioBuffer renderer = HuffmanCodec.createRenderer(0, 2048, null, new GameContext(null, cacheFolder), false);
		// a javax.sound line where one exists, else the sound device stand-in
		assertTrue(renderer instanceof AudioOutput || renderer instanceof WidgetSlot, renderer.getClass().getName());
		ContentLoader loader = PacketBuffer.owner;
		assertSame(renderer, loader.slots[0]);
		// Waits up to 500 x 10 ms, 5 s in all, for the loader to queue frames on the device.
		for (int tries = 0; renderer.getCapacity() == 0 && tries < 500; tries++)
			Thread.sleep(10);
		assertTrue(renderer.getCapacity() > 0, "no frames queued on the device");

		renderer.close((byte) 123);
		assertFalse(loader.running);
		assertNull(PacketBuffer.owner);
	}

	@Test
	void nothingRendersBeforeConfigureNorAtARateOutside8000To48000() {
		// Clears the static rate, which the other test may have set, since JUnit does not fix the
		// order of tests.
		AudioConfig.sampleRate = 0;
		WrappedException early = assertThrows(WrappedException.class,
				() -> HuffmanCodec.createRenderer(0, 2048, null, new GameContext(null, cacheFolder), false));
		assertInstanceOf(IllegalStateException.class, early.original);

		for (int rate : new int[] { 7999, 48001 }) {
			WrappedException refused = assertThrows(WrappedException.class, () -> RenderConfig.configure(5, -30638, rate, false));
			assertInstanceOf(IllegalArgumentException.class, refused.original);
			// A refused rate leaves the earlier 0 in place.
			assertEquals(0, AudioConfig.sampleRate);
		}
		// Both ends are accepted, so the range includes 8000 and 48000.
		for (int rate : new int[] { 8000, 48000 }) {
			RenderConfig.configure(5, -30638, rate, false);
			assertEquals(rate, AudioConfig.sampleRate);
		}
	}
}
