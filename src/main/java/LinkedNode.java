/**
 * Node of a doubly linked list.
 */
class LinkedNode {

	public LinkedNode() {
		/* empty */
	}

	/**
	 * Returns 92 when check is 114 or less. Otherwise reads an unsigned short at
	 * ResourceCache.sharedBufferPos and advances it by two.
	 */
	static final int nextValue(int check) {
		try {
			callCount++;
			if (check <= 114) {
				return 92;
			}
			int value = TextEncoder.readUnsignedShort((ResourceCache.sharedBufferPos), CacheFile.sharedBuffer, -5447);
			ResourceCache.sharedBufferPos += 2;
			return value;
		} catch (RuntimeException e) {
			throw ExceptionWrapper.wrap(e, new StringBuffer("t.M(").append(check).append(')').toString());
		}
	}

	static int[] valuesA;
	static int[] valuesB;
	static int lockCount;

	static final String readString(int check) {
		// With the flag set, the first character is appended before the terminator check
		boolean skipCheck = (client.flowFlag != 0);
		try {
			// nextValue(87) only bumps its counter, because 87 is not above 114.
			if (check != 8)
				nextValue(87);
			counter++;
			String string = "";
			// Reads up to a zero byte, consumes that zero, and leaves ReadState.position just past it.
			for (;;) {
				if (!skipCheck) {
					int curr = GraphicsUtils.scratchBuffer[ReadState.position];
					if (curr == 0) {
						ReadState.position++;
						return string;
					}
				}
				skipCheck = false;
				string = new StringBuffer(String.valueOf(string)).append((char) (GraphicsUtils.scratchBuffer[ReadState.position++] & 0xff)).toString();
			}
		} catch (RuntimeException runtimeexception) {
			throw ExceptionWrapper.wrap(runtimeexception, new StringBuffer("t.O(").append(check).append(')').toString());
		}
	}

	static final int lookupHash(byte[] table, String arg, boolean dummy) {
		boolean flowFlagSet = (client.flowFlag != 0);
		try {
			hashCount++;
			int count = TextEncoder.readUnsignedShort(0, table, -5447);
			int hash = 0;
			// Uppercased first, so the lookup ignores case. The hash is h * 61 + (c - 32) with int
			// wraparound; "AB" gives 33 * 61 + 34 = 2047.
			arg = arg.toUpperCase();
			for (int idx = 0; idx < arg.length(); idx++)
				hash = hash * 61 + (arg.charAt(idx) - 32);
			// dummy returns -99 only after hashing, so a null arg still throws.
			if (dummy)
				return -99;
			// With the flag set, the first entry is compared before the count check
			boolean skipCheck = flowFlagSet;
			for (int idx = 0; (skipCheck || idx < count); idx++) {
				skipCheck = false;
				// Entries are 10 bytes each, after a 2-byte count. Bytes 0-3 hold a big-endian
				// hash and bytes 4-6 a 24-bit value, so entry 1 starts at byte 12.
				int entryHash = (table[10 * idx - -3] & 0xff) * 65536 + (16777216 * (table[10 * idx + 2] & 0xff) - -(256 * (table[10 * idx - -4] & 0xff)) + (table[10 * idx + 5] & 0xff));
				int entryValue = (table[7 + 10 * idx] & 0xff) * 256 + (65536 * (table[6 + 10 * idx] & 0xff) - -(table[10 * idx - -8] & 0xff));
				if (entryHash == hash)
					return entryValue;
			}
			// Returns 0 when no entry matches.
			return 0;
		} catch (RuntimeException runtimeexception) {
			throw ExceptionWrapper.wrap(runtimeexception,
					("t.N(" + (table != null ? "{...}" : "null") + ',' + (arg != null ? "{...}" : "null") + ',' + dummy + ')'));
		}
	}
	LinkedNode prev;
	static int callCount;
	static String entryLabels[];
	static byte[][] buffers;

	static {
		lockCount = 0;
		buffers = new byte[250][];
		hashCount = 0;
		callCount = 0;
		counter = 0;
	}
	LinkedNode next;
	static int counter;
	static int hashCount;

	/**
	 * Remove this node from the data structure completely.
	 */
	final void unlink(byte check) {
		try {
			lockCount++;
			if (check != -16)
				next = null;
			// A node with no prev is treated as unlinked and left as it is.
			if (prev == null)
				return;
			prev.next = next;
			next.prev = prev;
			// Both links are cleared so that a second unlink returns early.
			prev = null;
			next = null;
		} catch (RuntimeException runtimeexception) {
			throw ExceptionWrapper.wrap(runtimeexception, new StringBuffer("t.P(").append(check).append(')').toString());
		}
	}
}
