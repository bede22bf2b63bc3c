/**
 * Byte helpers that read an unsigned big-endian 16-bit value, encode a string one byte per
 * character, widen a byte to 0 to 255, and compute a table-driven CRC-32 over a range using
 * PacketStream.crcTable. Each method counts its calls in a static counter and rethrows runtime
 * exceptions through ExceptionWrapper.wrap with its arguments summarised.
 */
final class TextEncoder {

	static int readCount;
	static int[] cache;
	static String[] labels;
	static int crcCount;
	static int unsignedCount;
	static int encodeCount;

	static final int readUnsignedShort(int offset, byte[] data, int check) {
		try {
			readCount++;
			// Any check other than -5447 also discards the shared cache array.
			if (check != -5447)
				cache = null;
			// The shift distance reduces to 8, so the first byte is the high one: bytes 0x12 and
			// 0x34 give 0x1234, 4660.
			return ((data[offset] & 0xff) << 310295176)
				- -(data[1 + offset] & 0xff);
		} catch (RuntimeException runtimeexception) {
			throw ExceptionWrapper.wrap(runtimeexception,
				("n.B(" + offset + ',' + (data != null ? "{...}" : "null") + ','
					+ check + ')'));
		}
	}

	static final byte[] encodeString(String text, byte check) {
		try {
			encodeCount++;
			// One output byte per char, so the result length equals the string length.
			byte[] encodedText = new byte[text.length()];
			// XOR with all ones reverses the order, so this tests i < length.
			for (int i = 0; (i ^ 0xffffffff) > (encodedText.length
				^ 0xffffffff); i++) {
				char value = text.charAt(i);
				// Chars 1 to 127 and 160 to 255 keep their value, so char 233 becomes byte -23;
				// char 0, chars 128 to 159 and anything above 255 are looked up below, where
				// selected chars map to bytes 128 to 159 (stored as -128 to -97) and all others
				// become 63, '?'.
				if ((value > '\000' && (value ^ 0xffffffff) > -129)
					|| ((value ^ 0xffffffff) <= -161 && (value ^ 0xffffffff) >= -256))
					encodedText[i] = (byte) value;
				else if ((value ^ 0xffffffff) == -8365)
					encodedText[i] = (byte) -128;
				else if (value == '\u201a')
					encodedText[i] = (byte) -126;
				else if (value == '\u0192')
					encodedText[i] = (byte) -125;
				else if ((value ^ 0xffffffff) != -8223) {
					if (value == '\u2026')
						encodedText[i] = (byte) -123;
					else if ((value ^ 0xffffffff) != -8225) {
						if ((value ^ 0xffffffff) == -8226)
							encodedText[i] = (byte) -121;
						else if ((value ^ 0xffffffff) == -711)
							encodedText[i] = (byte) -120;
						else if ((value ^ 0xffffffff) == -8241)
							encodedText[i] = (byte) -119;
						else if ((value ^ 0xffffffff) == -353)
							encodedText[i] = (byte) -118;
						else if (value == '\u2039')
							encodedText[i] = (byte) -117;
						else if (value == '\u0152')
							encodedText[i] = (byte) -116;
						else if (value == '\u017d')
							encodedText[i] = (byte) -114;
						else if ((value ^ 0xffffffff) == -8217)
							encodedText[i] = (byte) -111;
						else if ((value ^ 0xffffffff) == -8218)
							encodedText[i] = (byte) -110;
						else if (value == '\u201c')
							encodedText[i] = (byte) -109;
						else if ((value ^ 0xffffffff) == -8222)
							encodedText[i] = (byte) -108;
						else if ((value ^ 0xffffffff) == -8227)
							encodedText[i] = (byte) -107;
						else if (value == '\u2013')
							encodedText[i] = (byte) -106;
						else if (value == '\u2014')
							encodedText[i] = (byte) -105;
						else if (value == '\u02dc')
							encodedText[i] = (byte) -104;
						else if (value == '\u2122')
							encodedText[i] = (byte) -103;
						else if (value == '\u0161')
							encodedText[i] = (byte) -102;
						else if (value == '\u203a')
							encodedText[i] = (byte) -101;
						else if ((value ^ 0xffffffff) == -340)
							encodedText[i] = (byte) -100;
						else if ((value ^ 0xffffffff) == -383)
							encodedText[i] = (byte) -98;
						else if (value == '\u0178')
							encodedText[i] = (byte) -97;
						else
							encodedText[i] = (byte) 63;
					} else
						encodedText[i] = (byte) -122;
				} else
					encodedText[i] = (byte) -124;
			}
			// A check of 53 or less discards the encoding and returns null, so callers need a
			// larger value.
			if (check <= 53)
				return null;
			return encodedText;
		} catch (RuntimeException runtimeexception) {
			throw ExceptionWrapper.wrap(runtimeexception,
				("n.A(" + (text != null ? "{...}" : "null") + ',' + check
					+ ')'));
		}
	}

	static final int unsignedByte(byte check, byte b) {
		try {
			if (check > -95)
				crc32(null, -126, 58, -100);
			unsignedCount++;
			// Masking widens without sign extension, so byte -1 gives 255.
			return b & 0xff;
		} catch (RuntimeException runtimeexception) {
			throw ExceptionWrapper.wrap(runtimeexception,
				("n.C(" + check + ',' + b + ')'));
		}
	}

	/**
	 * end is an exclusive index, not a count. Starts from -1 and inverts at the end, so an
	 * empty range returns 0.
	 */
	static final int crc32(byte[] data, int offset, int end, int check) {
		try {
			crcCount++;
			if (check > -108)
				encodeString(null, (byte) 22);
			int crcValue = -1;
			for (int i = offset; end > i; i++) {
				int dataByte = data[i];
				// The low byte of crcValue XOR the data byte picks a table entry, which is XORed
				// with crcValue shifted right unsigned by 8 (the shift distance reduces to 8); the
				// 0xff mask means only the low eight bits of the sign-extended byte affect the
				// index.
				crcValue
					= PacketStream.crcTable[(crcValue ^ dataByte) & 0xff] ^ crcValue >>> -1023859288;
			}
			return crcValue ^ 0xffffffff;
		} catch (RuntimeException runtimeexception) {
			throw ExceptionWrapper.wrap(runtimeexception,
				("n.D(" + (data != null ? "{...}" : "null") + ',' + offset + ','
					+ end + ',' + check + ')'));
		}
	}
}
