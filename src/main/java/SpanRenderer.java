/**
 * drawSpanRow fills count pixels of dst from a texture. It recomputes the perspective-divided u/w
 * and v/w only once every 16 pixels and steps linearly between those points. Each texel is shifted
 * right by an amount taken from the top bits of accum, which changes once per four pixels. Full
 * runs of 16 are unrolled, and a shorter final run uses a per-pixel loop.
 */
final class SpanRenderer {

	/** Draws a perspective-corrected textured span without blending. */
	static final void drawSpanRow(int accum, int[] dst, int v, int step, int w, int dV, int count, byte guard, int dU, int dW, int u, int uPos, int prevU, int outIdx, int[] texture) {
		boolean flagSet = (client.flowFlag != 0);
		try {
			drawCount++;
			if (count <= 0)
				return;
			if (guard > -24)
				lastCode = 80;
			int v0 = 0;
			int u0 = 0;
			// With w zero the divisions are skipped and both start coordinates stay 0. Only the
			// low five bits of a shift count are used, so these shifts are by 6.
			if (w != 0) {
				u0 = (u / w) << -929173466;
				v0 = (v / w) << -2049478074;
			}
			step <<= 2;
			// Keeps the v coordinate in 0 to 4032; with the flag set, an overflow becomes 0
			// instead.
			if (v0 < 0) {
				v0 = 0;
			} else if (v0 > 4032) {
				v0 = flagSet ? 0 : 4032;
			}
			int i = count;
			for (/**/; i > 0; /**/) {
				// dU, dV and dW are added once per pass, so they are the changes over 16 pixels.
				// The previous end point becomes this pass's start.
				u += dU;
				uPos = v0;
				v += dV;
				prevU = u0;
				w += dW;
				if (w != 0) {
					v0 = (v / w) << -1702367994;
					u0 = (u / w) << -76150906;
				}
				if (v0 < 0) {
					v0 = 0;
				} else if (v0 > 4032) {
					v0 = flagSet ? 0 : 4032;
				}
				// Shift counts reduce to 4 and 20: the change is split over 16 pixels, and bits 20
				// and up of accum give the texel shift.
				int stepV = (v0 - uPos) >> -1649901212;
				int stepU = (u0 + -prevU) >> 1725586660;
				int shiftA = accum >> -1446581420;
				// 0xc0000 carries bits 18 and 19 of accum above the 12-bit coordinate; after the
				// >> 6 in the lookup they add a multiple of 4096.
				uPos += 786432 & accum;
				accum += step;
				// ~i > -17 means i < 16, and ~i < ~idx means idx < i, so a tail run draws exactly
				// i pixels one at a time.
				if (~i > -17) {
					int idx = 0;
					// With the flag set, the first pixel is drawn before the length check
					boolean skipCheck = flagSet;
					for (/**/; (skipCheck || ~i < ~idx); /**/) {
						skipCheck = false;
						// The index is (prevU & 4032) plus uPos >> 6: prevU 130 and uPos 700 give
						// 128 + 10 = 138. The unsigned shift fills the high bits with zeros.
						dst[outIdx++] = texture[BitUtils.bitwiseAnd(4032, prevU) - -(uPos >> 839777638)] >>> shiftA;
						prevU += stepU;
						uPos += stepV;
						// After every fourth pixel, uPos drops back to 12 bits and takes the next
						// block bits and shift from accum.
						if (~(0x3 & idx) == -4) {
							uPos = (4095 & uPos) + (786432 & accum);
							shiftA = accum >> 1694494356;
							accum += step;
						}
						idx++;
					}
					// With the flag set, a short span goes on into the unrolled block
					if (!flagSet) {
						i -= 16;
						continue;
					}
				}
				// Sixteen pixels in four groups of four; each group reads its shift before accum
				// moves on by step.
				dst[outIdx++] = texture[BitUtils.bitwiseAnd(prevU, 4032) - -(uPos >> 12205894)] >>> shiftA;
				prevU += stepU;
				uPos += stepV;
				dst[outIdx++] = texture[(uPos >> -1985020218) + BitUtils.bitwiseAnd(prevU, 4032)] >>> shiftA;
				uPos += stepV;
				prevU += stepU;
				dst[outIdx++] = texture[BitUtils.bitwiseAnd(4032, prevU) - -(uPos >> 814535366)] >>> shiftA;
				uPos += stepV;
				prevU += stepU;
				dst[outIdx++] = texture[(uPos >> -1122259546) + BitUtils.bitwiseAnd(4032, prevU)] >>> shiftA;
				prevU += stepU;
				int shiftB = accum >> -1514655916;
				// + binds tighter than &, so this is (uPos + stepV) & 0xfff, and - - adds.
				uPos = (0xfff & uPos + stepV) - -(accum & 0xc0000);
				dst[outIdx++] = texture[BitUtils.bitwiseAnd(4032, prevU) + (uPos >> -2076039290)] >>> shiftB;
				accum += step;
				prevU += stepU;
				uPos += stepV;
				dst[outIdx++] = texture[BitUtils.bitwiseAnd(prevU, 4032) + (uPos >> 2004732102)] >>> shiftB;
				prevU += stepU;
				uPos += stepV;
				dst[outIdx++] = texture[(uPos >> -299338202) + BitUtils.bitwiseAnd(4032, prevU)] >>> shiftB;
				uPos += stepV;
				prevU += stepU;
				dst[outIdx++] = texture[BitUtils.bitwiseAnd(4032, prevU) + (uPos >> -1748424186)] >>> shiftB;
				prevU += stepU;
				uPos = (0xc0000 & accum) + (0xfff & uPos + stepV);
				int shiftC = accum >> 1966006900;
				accum += step;
				dst[outIdx++] = texture[BitUtils.bitwiseAnd(4032, prevU) + (uPos >> 142066022)] >>> shiftC;
				uPos += stepV;
				prevU += stepU;
				dst[outIdx++] = texture[(uPos >> 1527536326) + BitUtils.bitwiseAnd(4032, prevU)] >>> shiftC;
				uPos += stepV;
				prevU += stepU;
				dst[outIdx++] = texture[BitUtils.bitwiseAnd(4032, prevU) + (uPos >> 291722854)] >>> shiftC;
				uPos += stepV;
				prevU += stepU;
				dst[outIdx++] = texture[BitUtils.bitwiseAnd(4032, prevU) + (uPos >> -1490422810)] >>> shiftC;
				prevU += stepU;
				int shiftD = accum >> 1047157204;
				uPos = (0xc0000 & accum) + (0xfff & uPos + stepV);
				dst[outIdx++] = texture[(uPos >> 1320015238) + BitUtils.bitwiseAnd(4032, prevU)] >>> shiftD;
				accum += step;
				uPos += stepV;
				prevU += stepU;
				dst[outIdx++] = texture[BitUtils.bitwiseAnd(4032, prevU) + (uPos >> 1219527846)] >>> shiftD;
				uPos += stepV;
				prevU += stepU;
				dst[outIdx++] = texture[(uPos >> -1044960922) + BitUtils.bitwiseAnd(4032, prevU)] >>> shiftD;
				uPos += stepV;
				prevU += stepU;
				dst[outIdx++] = texture[(uPos >> -486179930) + BitUtils.bitwiseAnd(4032, prevU)] >>> shiftD;
				i -= 16;
			}
		} catch (RuntimeException runtimeexception) {
			throw ExceptionWrapper.wrap(runtimeexception, ("s.A(" + accum + ',' + (dst != null ? "{...}" : "null") + ',' + v + ',' + step + ',' + w + ',' + dV + ',' + count + ',' + guard + ',' + dU + ',' + dW + ',' + u + ','
					+ uPos + ',' + prevU + ',' + outIdx + ',' + (texture != null ? "{...}" : "null") + ')'));
		}
	}

	static Canvas handle;

	static String[] labelList;

	static int lastCode;

	static byte[] buffer = new byte[100000];

	static int[][] tables;

	static String[] names;
	static int drawCount;
}
