/**
 * drawTexturedSpan renders a perspective-corrected span where each output pixel is a shaded texel
 * plus a destination value halved per 8-bit channel. u/w and v/w are computed once per 16 pixels
 * and stepped linearly between those points. shade supplies the texel shift and block bits once
 * per four pixels. readInt assembles a big-endian int, printError prints a message, and configure
 * stores title, name, origin, lengths and sort key on the instance. Each method increments its own
 * static counter, and the static initializer sets charset to letters, digits, punctuation and a
 * space.
 */
final class TextureMapper {

	/** Draws a perspective-corrected textured span, adding each shaded texel to half of an existing pixel. */
	static final void drawTexturedSpan(int prevU, int[] dst, int shade, int uPos, int dstPos, int step, int minCheck, int w, int dU, int dV, int u, int[] texture, int count, int v, int dW) {
		boolean flagSet = (client.flowFlag != 0);
		try {
			opCount++;
			// A count of zero or less draws nothing and leaves dst unchanged.
			if (count <= 0)
				return;
			if (minCheck <= 11)
				drawTexturedSpan(-39, null, -52, 123, -122, -20, -58, -75, 34, -16, -64, null, 17, -84, -98);
			int v0 = 0;
			int u0 = 0;
			// shade moves once for each group of four pixels, so the per-pixel step is multiplied
			// by four.
			step <<= 2;
			// When w is zero the divisions are skipped and both start coordinates stay 0; the
			// shift counts reduce to 6.
			if (w != 0) {
				u0 = (u / w) << -890667610;
				v0 = (v / w) << 665806246;
			}
			// Clamps the v coordinate to 0..4032. Here an overflow with the flag set becomes 0,
			// while the clamp inside the loop always uses 4032.
			if (v0 < 0) {
				v0 = 0;
			} else if (4032 < v0) {
				v0 = flagSet ? 0 : 4032;
			}
			int i = count;
			for (/**/; i > 0; /**/) {
				// Each pass covers 16 pixels: dU, dV and dW are the changes over that run, and the
				// previous end point becomes the start.
				v += dV;
				w += dW;
				u += dU;
				prevU = u0;
				uPos = v0;
				if (w != 0) {
					v0 = (v / w) << 1918304934;
					u0 = (u / w) << 580792166;
				}
				if (v0 < 0) {
					v0 = 0;
				} else if (4032 < v0) {
					v0 = 4032;
				}
				// These shifts reduce to 4 and 20. The change is spread over 16 pixels, and bits
				// 20 and up of shade give the shift that darkens each texel.
				int stepU = (u0 - prevU) >> -504274940;
				int stepV = (v0 - uPos) >> 1518056484;
				int shiftA = shade >> 1630612436;
				// Bits 18 and 19 of shade (0xc0000) sit above the 12-bit coordinate. After the >>
				// 6 in the lookup they add 0, 4096, 8192 or 12288, which selects the texel block.
				uPos += shade & 0xc0000;
				shade += step;
				// A tail shorter than 16 is drawn one pixel at a time, exactly i pixels.
				if (i < 16) {
					int idx = 0;
					// With the flag set, the first pixel is drawn before the length check
					boolean skipCheck = flagSet;
					for (/**/; (skipCheck || i > idx); /**/) {
						skipCheck = false;
						// Halves each 8-bit channel of the destination value. For 0x00FF8040, >> 1
						// gives 0x007FC020, and masking with 0x7F7F7F (8355711) clears the bit
						// that leaked from the channel above, giving 0x007F4020.
						dst[dstPos++] = (texture[(uPos >> -268990042) + BitUtils.bitwiseAnd(4032, prevU)] >>> shiftA) - -BitUtils.bitwiseAnd(8355711, dst[dstPos] >> -892299359);
						prevU += stepU;
						uPos += stepV;
						// (idx & 3) == 3 marks the end of each group of four.
						if ((0x3 & idx) == 0x3) {
							uPos = (uPos & 0xfff) - (-(0xc0000 & shade));
							shiftA = shade >> -2147223372;
							shade += step;
						}
						idx++;
					}
					// With the flag set, a short span goes on into the unrolled block
					if (!flagSet) {
						// i is below 16 here, so subtracting 16 ends the loop.
						i -= 16;
						continue;
					}
				}
				// Masking with 0xFEFEFF (16711423) before >> 1 clears the low bits of red and
				// green so they cannot spill. For any int this gives the same value as shifting
				// first and masking with 0x7F7F7F, and so does the 0xFEFEFE mask used later.
				dst[dstPos++] = (BitUtils.bitwiseAnd(dst[dstPos], 16711423) >> -971532831) + (texture[BitUtils.bitwiseAnd(prevU, 4032) + (uPos >> -1381381114)] >>> shiftA);
				prevU += stepU;
				uPos += stepV;
				dst[dstPos++] = (BitUtils.bitwiseAnd(dst[dstPos], 16711423) >> 1180186593) + (texture[(uPos >> 1598448454) + BitUtils.bitwiseAnd(4032, prevU)] >>> shiftA);
				uPos += stepV;
				prevU += stepU;
				dst[dstPos++] = BitUtils.bitwiseAnd(8355711, dst[dstPos] >> 986386145) + (texture[(uPos >> -1476410650) + BitUtils.bitwiseAnd(prevU, 4032)] >>> shiftA);
				uPos += stepV;
				prevU += stepU;
				dst[dstPos++] = (BitUtils.bitwiseAnd(16711423, dst[dstPos]) >> 637729793) + (texture[BitUtils.bitwiseAnd(4032, prevU) - -(uPos >> -1681968314)] >>> shiftA);
				prevU += stepU;
				// Every four pixels the coordinate is wrapped to 12 bits, and the next group's
				// block bits and shift are taken from shade.
				uPos = ((uPos + stepV) & 0xfff) + (shade & 0xc0000);
				// shiftB serves pixels five to eight; shiftC and shiftD do the same for the next
				// two groups, each read before shade moves by step.
				int shiftB = shade >> 1559719316;
				dst[dstPos++] = (BitUtils.bitwiseAnd(dst[dstPos], 16711423) >> 895667489) + (texture[BitUtils.bitwiseAnd(4032, prevU) + (uPos >> 1074178630)] >>> shiftB);
				shade += step;
				prevU += stepU;
				uPos += stepV;
				dst[dstPos++] = (texture[BitUtils.bitwiseAnd(4032, prevU) + (uPos >> 1340769190)] >>> shiftB) + BitUtils.bitwiseAnd(dst[dstPos] >> -1606450175, 8355711);
				uPos += stepV;
				prevU += stepU;
				dst[dstPos++] = (BitUtils.bitwiseAnd(16711423, dst[dstPos]) >> -1044305759) + (texture[(uPos >> 1274661542) + BitUtils.bitwiseAnd(prevU, 4032)] >>> shiftB);
				uPos += stepV;
				prevU += stepU;
				dst[dstPos++] = (texture[BitUtils.bitwiseAnd(4032, prevU) - -(uPos >> -1349922234)] >>> shiftB) - -(BitUtils.bitwiseAnd(dst[dstPos], 16711423) >> -887381023);
				prevU += stepU;
				uPos = (0xfff & uPos + stepV) + (0xc0000 & shade);
				int shiftC = shade >> 1781683252;
				dst[dstPos++] = BitUtils.bitwiseAnd(8355711, dst[dstPos] >> 1527787457) + (texture[(uPos >> -932504986) + BitUtils.bitwiseAnd(4032, prevU)] >>> shiftC);
				shade += step;
				prevU += stepU;
				uPos += stepV;
				dst[dstPos++] = BitUtils.bitwiseAnd(dst[dstPos] >> 1694788417, 8355711) + (texture[(uPos >> 1913007878) + BitUtils.bitwiseAnd(prevU, 4032)] >>> shiftC);
				prevU += stepU;
				uPos += stepV;
				dst[dstPos++] = (texture[BitUtils.bitwiseAnd(4032, prevU) + (uPos >> 295043750)] >>> shiftC) - -BitUtils.bitwiseAnd(dst[dstPos] >> 1953316193, 8355711);
				uPos += stepV;
				prevU += stepU;
				dst[dstPos++] = (texture[(uPos >> -1971164666) + BitUtils.bitwiseAnd(4032, prevU)] >>> shiftC) + BitUtils.bitwiseAnd(dst[dstPos] >> 58980993, 8355711);
				prevU += stepU;
				uPos = (0xc0000 & shade) + (0xfff & uPos + stepV);
				int shiftD = shade >> 321813748;
				dst[dstPos++] = (texture[BitUtils.bitwiseAnd(4032, prevU) + (uPos >> -992224090)] >>> shiftD) + BitUtils.bitwiseAnd(8355711, dst[dstPos] >> 1998669953);
				shade += step;
				prevU += stepU;
				uPos += stepV;
				dst[dstPos++] = (BitUtils.bitwiseAnd(16711423, dst[dstPos]) >> 1261729185) + (texture[BitUtils.bitwiseAnd(4032, prevU) + (uPos >> -1295958554)] >>> shiftD);
				uPos += stepV;
				prevU += stepU;
				dst[dstPos++] = (texture[BitUtils.bitwiseAnd(4032, prevU) - -(uPos >> 2085561414)] >>> shiftD) - -(BitUtils.bitwiseAnd(dst[dstPos], 16711422) >> 676938049);
				uPos += stepV;
				prevU += stepU;
				dst[dstPos++] = (BitUtils.bitwiseAnd(dst[dstPos], 16711423) >> 448373025) + (texture[BitUtils.bitwiseAnd(prevU, 4032) + (uPos >> 1600318246)] >>> shiftD);
				i -= 16;
			}
		} catch (RuntimeException runtimeexception) {
			// The message carries every argument; arrays appear only as {...} or null.
			throw ExceptionWrapper.wrap(runtimeexception, ("r.A(" + prevU + ',' + (dst != null ? "{...}" : "null") + ',' + shade + ',' + uPos + ',' + dstPos + ',' + step + ',' + minCheck + ',' + w + ',' + dU + ',' + dV + ',' + u + ',' + (texture != null ? "{...}" : "null") + ',' + count + ',' + v + ',' + dW + ')'));
		}
	}
	static int readCount;

	/** Reads a big-endian 32-bit integer at the given offset. */
	static final int readInt(byte[] buffer, int key, int offset) {
		try {
			readCount++;
			// Any key other than 1600318246 returns -64 without reading the buffer.
			if (key != 1600318246)
				return -64;
			// Shift counts reduce to 8, 24 and 16. Masking with 0xff00 removes the sign extension
			// of the third byte. Bytes 01 02 03 04 give 0x01020304, which is 16909060.
			return (buffer[2 + offset] << 788698696 & 0xff00) + ((0xff & buffer[offset]) << -247789256) - -((0xff & buffer[offset - -1]) << -1760740432) + (0xff & buffer[offset - -3]);
		} catch (RuntimeException runtimeexception) {
			throw ExceptionWrapper.wrap(runtimeexception, ("r.B(" + (buffer != null ? "{...}" : "null") + ',' + key + ',' + offset + ')'));
		}
	}
	static int writeCount;

	/**
	 * Prints only when check is -121, but errorCount counts every call.
	 */
	static final void printError(byte check, String errorString) {
		try {
			errorCount++;
			if (check != -121)
				return;
			// The message passes through HuffmanCodec.replaceAll with "%0a" and a newline before
			// printing.
			System.out.println("Error: " + HuffmanCodec.replaceAll((byte) 120, "%0a", "\n", errorString));
		} catch (RuntimeException runtimeexception) {
			// Rethrows the exception unchanged, unlike the other methods, which wrap it with their
			// arguments.
			throw runtimeexception;
		}
	}
	String title;
	int spanLength;
	int sourceLength;
	int sortKey;
	int originX;
	int originY;
	int priority;
	static int errorCount;

	// The priority is only stored when the guard is above 114
	final void configure(String title, int originY, String name, int originX, int priority, int spanLength, int sortKey, int sourceLength, int guard) {
		try {
			this.name = name;
			this.originY = originY;
			this.sourceLength = sourceLength;
			this.title = title;
			callCount++;
			this.originX = originX;
			this.spanLength = spanLength;
			this.sortKey = sortKey;
			if (guard <= 114)
				return;
			this.priority = priority;
		} catch (RuntimeException runtimeexception) {
			throw ExceptionWrapper.wrap(runtimeexception, ("r.D(" + (title != null ? "{...}" : "null") + ',' + originY + ',' + (name != null ? "{...}" : "null") + ',' + originX + ',' + priority + ',' + spanLength + ',' + sortKey + ',' + sourceLength + ',' + guard + ')'));
		}
	}

	static int callCount;
	String name = null;
	static int blueScale;
	static long seed;

	static {
		blueScale = 176;
		seed = 0L;
		callCount = 0;
		errorCount = 0;
		charset = ("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789!\"\u00a3$%^&*()"
				+ "-_=+[{]};:'@#~,<.>/?\\| ");
		readCount = 0;
		writeCount = 0;
		opCount = 0;
		state = 0;
	}
	static String charset;
	static int opCount;
	static int state;
	static String[] textTable;
	static String[] nameTable;
}
