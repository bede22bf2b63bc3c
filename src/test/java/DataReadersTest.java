/*
 * Checks readers that work on shared static buffers and cursors. nextValue and readNextByte read
 * CacheFile.sharedBuffer at ResourceCache.sharedBufferPos, and readString reads
 * GraphicsUtils.scratchBuffer at ReadState.position. Each test sets that static state first
 * because these readers take no buffer argument. The file also checks lookupHash, computeIndex and
 * sortArrays.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class DataReadersTest {

	@Test
	void valuesBytesAndStringsComeFromTheirBuffers() {
		CacheFile.sharedBuffer = new byte[] { 9, (byte) 0xfe, 0x01, (byte) 0xff, 7 };
		ResourceCache.sharedBufferPos = 1;
		// From position 1 the bytes 0xfe and 0x01 form the big-endian value 0xfe01; readNextByte
		// then gives 0xff unsigned and leaves the position at 4.
		assertEquals(0xfe01, LinkedNode.nextValue(115));
		assertEquals(255, ByteTable.readNextByte((byte) 41));
		assertEquals(4, ResourceCache.sharedBufferPos);
		// Only one byte remains, so a two-byte read fails.
		assertThrows(WrappedException.class, () -> LinkedNode.nextValue(115));

		GraphicsUtils.scratchBuffer = new byte[] { 'x', 0, 'a', (byte) 0xe9, 0, 0 };
		ReadState.position = 2;
		// The read stops at the 0 at index 4 and steps past it, giving position 5; the next read
		// meets a 0 at once, giving "" and position 6.
		assertEquals("a\u00e9", LinkedNode.readString(8));
		assertEquals(5, ReadState.position);
		assertEquals("", LinkedNode.readString(8));
		assertEquals(6, ReadState.position);
	}

	@Test
	void hashLookupIgnoresCaseAndGivesZeroForAMissingName() {
		// count 2; entries of a 4-byte name hash and a 24-bit value, 3 spare bytes each
		byte[] table = { 0, 2, 0, 0, 0x07, (byte) 0xff, 0x12, 0x34, 0x56, 0, 0, 0,
				0x4d, (byte) 0x9d, 0x02, 0x0c, (byte) 0xab, (byte) 0xcd, (byte) 0xef, 0, 0, 0 };
		assertEquals(0x123456, LinkedNode.lookupHash(table, "ab", false));
		assertEquals(0xabcdef, LinkedNode.lookupHash(table, "Hello World", false)); // hash wraps past 2^31
		assertEquals(0, LinkedNode.lookupHash(table, "abc", false));
	}

	@Test
	void tileIndexCountsEightUnitCellsDownFromMinusOne() {
		// With eight-unit cells, 17, 40 and 8 give 2, 5 and 1, so the expected index is -1 - 2 -
		// 160 - 1024 = -1187.
		assertEquals(-1 - 2 - 32 * 5 - 1024 * 1, TileIndex.computeIndex(17, 8, 40, (byte) 7));
	}

	@Test
	void sortMovesValuesWithTheirKeys() {
		int[] keys = { 5, 3, 9, 3, 1, 7, 3 };
		Object[] values = { "5", "3a", "9", "3b", "1", "7", "3c" };
		MenuHandler.sortArrays(keys, values, 0);
		assertArrayEquals(new int[] { 1, 3, 3, 3, 5, 7, 9 }, keys);
		// Equal keys of 3 may come back in any order, so only the key prefix of each value is
		// checked.
		for (int i = 0; i < keys.length; i++)
			assertTrue(((String) values[i]).startsWith("" + keys[i]));
	}
}
