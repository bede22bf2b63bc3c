/*
 * Checks the chat text path end to end against a small hand-made Huffman table, registered before
 * any test runs. One test writes a sentence, checks its encoded size against the table's code
 * lengths, and reads it back in full with MenuHandler.lookupText and in part with
 * CacheFile.readString. The other tests check that a character with no code is refused with a
 * WrappedException, and that a cut-short encoding yields the fallback text instead of an error.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ChatTextTest {

	// A complete code: 2 values of 2 bits, 4 of 4, 8 of 6 and 16 of 7; every other byte has none.
	private static final String[] BY_LENGTH = { " e", "taoi", "nshrdlu.", "cmfwygpbvk,?'H\u0080W" };
	/**
	 * The code is complete because 2/4 + 4/16 + 8/64 + 16/128 = 1.
	 */
	private static final int[] LENGTHS = { 2, 4, 6, 7 };
	private static final byte[] TABLE = new byte[256];

	@BeforeAll
	static void registerCodec() {
		for (int i = 0; i < LENGTHS.length; i++)
			for (char c : BY_LENGTH[i].toCharArray())
				TABLE[c] = (byte) LENGTHS[i];
		TrigTables.initContext((byte) 116, new HuffmanCodec(TABLE));
	}

	// One length byte, then the codes packed into whole bytes.
	private static int size(String text) {
		int bits = 0;
		for (byte b : TextEncoder.encodeString(text, (byte) 94))
			bits += TABLE[b & 0xff];
		// For example, 13 code bits round up to 2 bytes, so the size is 3.
		return 1 + (bits + 7) / 8;
	}

	private static PacketBuffer written(String text) {
		PacketBuffer buf = new PacketBuffer(100);
		// A leading byte fills position 0, so reading starts at 1 and shows that the start
		// position is honoured.
		buf.writeByte(99, -1);
		assertEquals(size(text), GraphicsUtils.writeString(buf, text, 0));
		buf.position = 1;
		return buf;
	}

	@Test
	void chatTextWrittenThenLookedUp() {
		String text = "Hello world, it's a test\u20ac?";
		PacketBuffer buf = written(text);
		PacketBuffer copy = new PacketBuffer(buf.buffer.clone());
		copy.position = 1;
		assertEquals(text, MenuHandler.lookupText(buf, 20162));
		assertEquals(1 + size(text), buf.position);
		assertEquals("Hello", CacheFile.readString(5, 8, copy));
	}

	@Test
	void byteWithNoCodeIsRefused() {
		WrappedException e = assertThrows(WrappedException.class,
				() -> GraphicsUtils.writeString(new PacketBuffer(20), "hi!", 0));
		assertEquals("No codeword for data value 33", e.original.getMessage());
	}

	@Test
	void codecFailureGivesFallbackText() {
		// Only 3 bytes are kept: the leading byte, the length byte and one code byte, which is too
		// few for 11 characters.
		PacketBuffer buf = new PacketBuffer(java.util.Arrays.copyOf(written("hello world").buffer, 3));
		buf.position = 1;
		assertEquals("Cabbage", MenuHandler.lookupText(buf, 20162));
	}
}
