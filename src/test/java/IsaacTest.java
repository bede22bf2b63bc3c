/*
 * Checks IsaacRandom both directly and through PacketStream's ciphers. An opcode written through
 * startPacket and finishPacket decodes back to itself, the same seed gives the same values, and
 * any changed seed word changes them. The generator also refills after 256 values. next() draws n
 * values in order from one generator.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import org.junit.jupiter.api.Test;

class IsaacTest {

	private static int[] next(IsaacRandom r, int n) {
		int[] out = new int[n];
		for (int i = 0; i < n; i++)
			out[i] = r.nextValue(false);
		return out;
	}

	@Test
	void cipherUndoesOpcodeOffset() {
		PacketStream s = new PacketStream();
		s.initCiphers(new int[] { 1, 2, 3, 4 }, -1);
		// With 300 packets and opcodes masked to 0..255, every opcode value is tried and some
		// twice.
		for (int opcode = 0; opcode < 300; opcode++) {
			s.startPacket(opcode & 0xff, 48);
			// start + 2 equals the position startPacket left minus one, which is the byte holding
			// the ciphered opcode.
			int start = s.buffer.position - 3;
			s.buffer.writeByte(opcode, -1);
			s.finishPacket(false);
			assertEquals(opcode & 0xff, s.decodeOpcode(-13, s.buffer.buffer[start + 2]));
		}
	}

	@Test
	void sameSeedSameSequenceOtherSeedOther() {
		int[] seed = { 7, 8, 9, 10, 11, 12, 13, 14, 15, 16 };
		int[] a = next(new IsaacRandom(seed), 600);
		assertArrayEquals(a, next(new IsaacRandom(seed.clone()), 600));
		// Every seed word counts.
		for (int i = 0; i < seed.length; i++) {
			int[] other = seed.clone();
			other[i]++;
			assertFalse(Arrays.equals(a, next(new IsaacRandom(other), 600)));
		}
	}

	@Test
	void regeneratesAfter256Values() {
		// The published ISAAC vector for a zero seed: the second batch begins f650e4c8 e448e96d,
		// handed out from its top index down, so it ends values 257..512.
		int[] v = next(new IsaacRandom(new int[0]), 512);
		assertEquals(0xf650e4c8, v[511]);
		assertEquals(0xe448e96d, v[510]);
		// The two halves differ, so the second 256 values come from a regenerated batch rather
		// than a repeat.
		assertFalse(Arrays.equals(Arrays.copyOf(v, 256), Arrays.copyOfRange(v, 256, 512)));
	}
}
