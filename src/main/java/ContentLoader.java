/*
 * Fetches and verifies the content checksum list, then opens the local cache from the platform's
 * streams, and runs a background loop that keeps up to two AudioBuffers updated. loadCrcFile
 * stores the base URL and canvas handle in shared statics before fetching, so they stay set even
 * if the fetch fails. run keeps cycling while stopRequested is false and holds running true until
 * it exits, so a caller can request a stop and wait for the flag to drop.
 */
import java.io.IOException;
import java.net.URL;

final class ContentLoader implements Runnable {
	static int counter = 0;
	static String[]names;
	volatile boolean running = false;
	GameContext owner;
	static int[]bitMasks;
	static int status = 0;
	/**
	 * Read by run on each pass; null entries are skipped.
	 */
	volatile AudioBuffer[]slots = new AudioBuffer[2];
	volatile boolean stopRequested = false;
	static String[]colorTags = { "@whi@", "@cya@", "@cya@", "@whi@", "@yel@", "@cya@", "@whi@", "@whi@" };
	static String[]labels = {"Type the number of items to buy and press enter"};
	static String[]texts;
	static String[]entries;
	static int urlCount = 0;
	static int trimCallCount = 0;
	static int runCount = 0;

	ContentLoader() {
	}

	final static void loadCrcFile(URL baseUrl, int check, Canvas handle) throws IOException {
		try {
			SpanRenderer.handle = handle;
			++urlCount;
			TileMap.contentBaseUrl = baseUrl;
			// The request name carries the current monotonic time in hex, so it changes with the
			// clock.
			URL crcUrl = new URL(TileMap.contentBaseUrl, new StringBuffer("contentcrcs").append(Long.toHexString(MonotonicClock.nowMonotonic(-103))).toString());
			ResourceCache.text = "Checking for new content";
			byte[]crcData = ImageFeed.fetchBytes(crcUrl, 116, true);
			PacketBuffer buffer = new PacketBuffer(crcData);
			// The file is read as twelve ints, one trailing int, then its own checksum, in that
			// order.
			for (int idx = 0; idx < 12; ++idx) ByteTable.crcs[idx] = buffer.readInt(118);
			// trailing value before the file's own checksum, not stored
			buffer.readInt(125);
			// ByteTable.crcs has already been overwritten when this check fails.
			if (!buffer.checkCrc(false)) throw  new IOException("Invalid CRC in CRC check file");
			try {
				// The platform's stream references are cleared after use, so a later call skips
				// this block.
				if (BZip2State.platform.dataStream != null) {
					StringUtil.dataStream = new StreamHandler(BZip2State.platform.dataStream, 5200, 0);
					BufferedSocketStream.indexStream = new StreamHandler(BZip2State.platform.indexStream, 6000, 0);
					StringUtil.cache = new CacheFile(0, StringUtil.dataStream, BufferedSocketStream.indexStream, 1000000);
					BZip2State.platform.indexStream = null;
					BZip2State.platform.dataStream = null;
				}
				// Any check other than 315 sets status to 124.
				if (check != 315) {
					status = 124;
				}
				return;
			} catch (IOException ex) {
				StringUtil.dataStream = null;
				BufferedSocketStream.indexStream = null;
				return;
			}
		} catch (RuntimeException ex) {
			throw ExceptionWrapper.wrap(ex, new StringBuffer("pa.B(").append(baseUrl != null ? "{...}" : "null").append(',').append(check).append(',').append(handle != null ? "{...}" : "null").append(')').toString());
		}
	}

	/**
	 * Trims characters that pass isSafeChar from both ends, then keeps only valid characters, in
	 * normalized form. Returns null on null input, when check is not -4, when the trimmed length
	 * is outside 1..12, or when nothing survives filtering.
	 */
	static final String sanitize(String input, byte check) {
		try {
			trimCallCount++;
			if (input == null) return null;
			int start = 0;
			int end = input.length();
			while (start < end && BZip2State.isSafeChar(input.charAt(start), 103)) ++start;
			while (start < end && BZip2State.isSafeChar(input.charAt(end - 1), 126)) --end;
			// The check test comes after trimming. The 1..12 bound uses the trimmed length, so
			// filtering may leave fewer characters: a 12-character core with two rejected
			// characters yields 10.
			if (check != -4) return null;
			int len = end - start;
			if (len < 1 || len > 12) return null;
			StringBuffer sb = new StringBuffer(len);
			for (int pos = start; pos < end; ++pos) {
				char c = input.charAt(pos);
				if (WidgetList.isAlphaOrSymbol(0, c)) {
					char mapped = WidgetList.normalizeChar((byte)99, c);
					// Characters that normalize to 0 are dropped.
					if (mapped != 0) sb.append(mapped);
				}
			}
			if (sb.length() == 0) return null;
			return sb.toString();
		} catch (RuntimeException ex) {
			throw ExceptionWrapper.wrap(ex, new StringBuffer("pa.A(").append(input != null ? "{...}" : "null").append(',').append(check).append(')').toString());
		}
	}

	/**
	 * Each pass updates the non-null slots with argument 1, which keeps sharedTable, waits via
	 * process(false, 10L), then posts event 1001 to owner. Any exception is reported and ends the
	 * loop.
	 */
	public final void run() {
		try {
			running = true;
			runCount++;
			try {
				while (!stopRequested) {
					for (int idx = 0; idx < 2; idx++) {
						AudioBuffer slot = slots[idx];
						if (slot != null) slot.update(1);
					}
					FontGlyphs.process(false, 10L);
					MenuHandler.postEvent(1001, owner, null);
				}
			} catch (Exception ex) {
				OptionMenu.reportError(ex, (byte) - 44, null);
			} finally {
				running = false;
			}
			return;
		} catch (RuntimeException ex) {
			throw ExceptionWrapper.wrap(ex, new StringBuffer("pa.run(").append(')').toString());
		}
	}

	static  {
		// bitMasks[n] has the low n bits set, e.g. bitMasks[5] is 31; index 0 stays 0 and index 32
		// is all ones.
		bitMasks = new int[33];
		bitMasks[1] = 1;
		bitMasks[2] = 3;
		bitMasks[3] = 7;
		bitMasks[4] = 15;
		bitMasks[5] = 31;
		bitMasks[6] = 63;
		bitMasks[7] = 127;
		bitMasks[8] = 255;
		bitMasks[9] = 511;
		bitMasks[10] = 1023;
		bitMasks[11] = 2047;
		bitMasks[12] = 4095;
		bitMasks[13] = 8191;
		bitMasks[14] = 16383;
		bitMasks[15] = 32767;
		bitMasks[16] = 65535;
		bitMasks[17] = 131071;
		bitMasks[18] = 262143;
		bitMasks[19] = 524287;
		bitMasks[20] = 1048575;
		bitMasks[21] = 2097151;
		bitMasks[22] = 4194303;
		bitMasks[23] = 8388607;
		bitMasks[24] = 16777215;
		bitMasks[25] = 33554431;
		bitMasks[26] = 67108863;
		bitMasks[27] = 134217727;
		bitMasks[28] = 268435455;
		bitMasks[29] = 536870911;
		bitMasks[30] = 1073741823;
		bitMasks[31] = 2147483647;
		bitMasks[32] = -1;
	}
}
