/**
 * Holds shared static tables and counters, and reads single bytes from the shared buffer.
 * readNextByte returns the byte at ResourceCache.sharedBufferPos in CacheFile.sharedBuffer as a
 * value from 0 to 255 and then advances that position, so successive calls read consecutive bytes.
 */
final class ByteTable {

	private static char characters[];

	static int counter;

	private static int state;

	static final int readNextByte(byte check) {
		try {
			counter++;
			// Throws ArithmeticException for check in -22..40, because (check - 9) / 32 is then zero.
			int guard = 30 / ((-9 + check) / 32);
			int value = 0xff & CacheFile.sharedBuffer[ResourceCache.sharedBufferPos];
			ResourceCache.sharedBufferPos++;
			return value;
		} catch (RuntimeException e) {
			throw ExceptionWrapper.wrap(e, new StringBuffer("ta.A(").append(check).append(')').toString());
		}
	}

	static String[] buffers;

	static {
		// Each listed index already holds that character, so characters stays an identity mapping
		// of 0 to 255.
		characters = new char[256];
		for (int i = 0; i < 256; i++)
			characters[i] = (char) i;
		characters[61] = '=';
		characters[33] = '!';
		characters[45] = '-';
		characters[34] = '"';
		characters[47] = '/';
		characters[43] = '+';
		characters[59] = ';';
		characters[46] = '.';
		characters[124] = '|';
		characters[92] = '\\';
		characters[42] = '*';
		characters[44] = ',';
		state = 0;
		counter = 0;
	}
	
	static {
		buffers = new String[200];
	}
	
	static int[] crcs;
	static {
		crcs = new int[12];
	}
}
