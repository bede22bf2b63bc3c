/*
 * Drives SampleMixer with recording leaf nodes to check three things: timed byte events passed to
 * mixIn cut both mixing and advancing at exact samples; mixIn takes the mixer's lock; an
 * AudioBuffer mixes nodes only until their summed readiness reaches its limit. Nodes can be added
 * only through the private addNode, which is called by reflection.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Method;
import org.junit.jupiter.api.Test;

class SampleMixerTest {

	/** A leaf that logs what it is asked to mix ("offset+length") or skip ("aLength"). */
	static final class Rec extends MixerNode {
		final int ready;
		final StringBuilder log = new StringBuilder();

		Rec(int ready) {
			this.ready = ready;
		}

		int isReady() {
			return ready;
		}

		void advance(int n) {
			log.append('a').append(n).append(' ');
		}

		void mixSamples(int[] s, int off, int len) {
			log.append(off).append('+').append(len).append(' ');
			// Adding ready to every sample lets the last test read which nodes were mixed, as the
			// sum of their values.
			for (int i = off; i < off + len; i++)
				s[i] += ready;
		}

		MixerNode firstChild() {
			return null;
		}

		MixerNode lastChild() {
			return null;
		}
	}

	// SampleMixer has no other way in to its active list than its private addNode.
	static SampleMixer mixerOf(MixerNode... nodes) throws Exception {
		SampleMixer mixer = new SampleMixer();
		Method add = SampleMixer.class.getDeclaredMethod("addNode", MixerNode.class);
		add.setAccessible(true);
		for (MixerNode node : nodes)
			add.invoke(mixer, node);
		return mixer;
	}

	@Test
	void blockEventsSplitMixingAtTheirExactSamples() throws Exception {
		Rec rec = new Rec(0);
		SampleMixer mixer = mixerOf(rec);
		// first event at sample 100, then 2 and 1 beats of 10 samples, then the end
		ByteBuffer beats = new ByteBuffer(0, new byte[] { 2, 1 }, 0, 2);
		// Events fall at samples 100, 120 and 130, and they are reached by mixing 60 samples and
		// then 256.
		mixer.mixIn(beats, 100, 10);
		assertTrue(beats.dirty);
		beats.dirty = false;
		int[] out = new int[256];
		mixer.mixSamples(out, 0, 60);
		mixer.mixSamples(out, 0, 256);
		// The first 60 samples end before any event; the 256-sample block, covering 60 to 316,
		// splits at 100, 120 and 130 into 40, 20 and 10 samples, with 186 left over.
		assertEquals("0+60 0+40 40+20 60+10 70+186 ", rec.log.toString());
		// Crossing the events marks the block dirty again.
		assertTrue(beats.dirty);
	}

	@Test
	void advancingPassesTheSameEvents() throws Exception {
		Rec rec = new Rec(0);
		SampleMixer mixer = mixerOf(rec);
		mixer.mixIn(new ByteBuffer(0, new byte[] { 2, 1 }, 0, 2), 100, 10);
		mixer.advance(300);
		// 100 + 20 + 10 + 170 = 300, cut at the same samples as mixing.
		assertEquals("a100 a20 a10 a170 ", rec.log.toString());
	}

	@Test
	void blocksAreSubmittedUnderTheMixersLock() throws Exception {
		SampleMixer mixer = mixerOf(new Rec(0));
		ByteBuffer beats = new ByteBuffer(0, new byte[] { 1 }, 0, 1);
		Thread game = new Thread(() -> mixer.mixIn(beats, 100, 10));
		// while the audio thread mixes, a block from a game thread waits for it
		synchronized (mixer) {
			game.start();
			// Spins until the game thread blocks on the mixer's monitor; if mixIn took no lock,
			// the thread would finish, the loop would end, and dirty would already be true.
			while (game.isAlive() && game.getState() != Thread.State.BLOCKED)
				Thread.onSpinWait();
			assertFalse(beats.dirty);
		}
		game.join();
		assertTrue(beats.dirty);
	}

	@Test
	void audioBufferMixesTheTreeUpToItsReadyLimit() throws Exception {
		AudioConfig.sampleRate = 22050;
		Rec first = new Rec(16), second = new Rec(17), third = new Rec(1);
		// addNode puts each node first, so the mixer visits first, second, third
		SampleMixer mixer = mixerOf(third, second, first);
		AudioBuffer buffer = new AudioBuffer();
		buffer.samples = new int[256];
		// The 5s must be gone: each sample ends at 16 + 17 = 33, not 38, so the buffer clears its
		// samples before mixing.
		java.util.Arrays.fill(buffer.samples, 5);
		buffer.bufferedSamples = 256;
		buffer.setCurrent(0, mixer);
		buffer.update(1);
		// 16 + 17 reaches the limit of 32: the third node stays disabled and is only advanced
		assertEquals("0+256 ", first.log.toString());
		assertEquals("0+256 ", second.log.toString());
		assertEquals("a256 ", third.log.toString());
		for (int s : buffer.samples)
			assertEquals(33, s);
	}
}
