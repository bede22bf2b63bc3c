/**
 * Static helpers for packet text and software rendering: writeString encodes a string into a
 * PacketBuffer behind a length value, sortPairs quicksorts an int key array while keeping a
 * parallel Object array aligned, and blitTextured draws one perspective-corrected, shaded span
 * from 64x64 texel blocks into an int pixel array. The methods share only the static counters,
 * which each raises once per call, and tileCache, which sortPairs clears. Each of the three wraps
 * any RuntimeException through ExceptionWrapper with a string naming the method and its arguments,
 * showing non-null arrays and objects as {...}.
 */
final class GraphicsUtils {

	static String[] messages = { "Type the number of items to sell and press enter" };
	static int[] sortKeys;
	static int[] sortValues;
	static int sortCount;

	static byte[] scratchBuffer;
	static int initFlag = 0;

	static int blitCount;
	static int writeCount;
	static int drawCount;

	/**
	 * Set to null by sortPairs when it finishes with any initFlag other than 46.
	 */
	static int[][] tileCache;

	static final int writeString(final PacketBuffer buf, final String str, int offset) {
		try {
			writeCount++;
			// The start is kept so the return value counts every byte this call added, the length
			// value as well as the encoded bits.
			final int start = buf.position;
			final byte[] encoded = TextEncoder.encodeString(str, (byte) 94);
			buf.writeSmallValue(41, encoded.length);
			// The codec gets the raw array and start index, and its return value is added to
			// position, so it is taken as the number of bytes written.
			buf.position += ImageInfo.codec.encodeBits(encoded, encoded.length, buf.position, buf.buffer, offset, 32);
			return -start + buf.position;
		} catch (final RuntimeException e) {
			throw ExceptionWrapper.wrap(e, "ib.C(" + (buf != null ? "{...}" : "null") + ',' + (str != null ? "{...}" : "null") + ',' + offset + ')');
		}
	}

	// Quicksort on the keys, moving the values along with them.
	static final void sortPairs(int startIdx, int endIdx, final int initFlag, final Object[] values, final int[] keys) {
		int controlFlag = client.controlFlag;
		try {
			// ~a < ~b is a > b, so a range with endIdx <= startIdx, empty or one element, skips
			// straight to the counter.
			if (~endIdx < ~startIdx) {
				// The middle element becomes the pivot and is parked at endIdx for the whole
				// partition.
				final int midIdx = (startIdx - -endIdx) / 2;
				int pivotIdx = startIdx;
				final int midKey = keys[midIdx];
				keys[midIdx] = keys[endIdx];
				keys[endIdx] = midKey;
				final Object midVal = values[midIdx];
				values[midIdx] = values[endIdx];
				values[endIdx] = midVal;
				int i = startIdx;
				boolean checkEnd;
				if (controlFlag != 0)
					checkEnd = false;
				else
					checkEnd = true;
				// With controlFlag 0 the loop alternates a bound check and one Lomuto partition
				// step: keys below the pivot are swapped down to pivotIdx, which then advances.
				// For example, keys {3,1,2} over 0..2 park pivot 1 at the end as {3,2,1}, no key
				// passes the test, and the pivot is swapped into slot 0, giving {1,2,3} before
				// recursing on 0..-1 and 1..2.
				for (;;) {
					if (checkEnd) {
						if (~endIdx >= ~i) {
							keys[endIdx] = keys[pivotIdx];
							keys[pivotIdx] = midKey;
							values[endIdx] = values[pivotIdx];
							values[pivotIdx] = midVal;
							// Both recursive calls pass 46, so only the outermost call can reach
							// the tileCache reset.
							sortPairs(startIdx, pivotIdx - 1, 46, values, keys);
							sortPairs(pivotIdx - -1, endIdx, 46, values, keys);
							break;
						}
						checkEnd = false;
					} else {
						// For odd i the test is keys[i] <= midKey, so keys equal to the pivot are
						// split between the two sides.
						if ((i & 1) + midKey > keys[i]) {
							final int ki = keys[i];
							keys[i] = keys[pivotIdx];
							keys[pivotIdx] = ki;
							final Object vi = values[i];
							values[i] = values[pivotIdx];
							values[pivotIdx++] = vi;
						}
						i++;
						checkEnd = true;
					}
				}
			}
			sortCount++;
			if (46 == initFlag) {
				return;
			}
			tileCache = null;
		} catch (final RuntimeException e) {
			throw ExceptionWrapper.wrap(e, "ib.A(" + startIdx + ',' + endIdx + ',' + initFlag + ',' + (values != null ? "{...}" : "null") + ',' + (keys != null ? "{...}" : "null") + ')');
		}
	}

	// Draws a perspective-corrected textured scanline, skipping zero texels; shading is applied by shifting.
	static final void blitTextured(int uNumeratorStep, final int[] pixels, final int[] texels, int shadeStep, int texel, final int vNumeratorStep, int denominator, int v, int shade, int uNumerator, final int denominatorStep, final boolean check,
			int vNumerator, int u, int offset, final int count) {
		int controlFlag = client.controlFlag;
		try {
			blitCount++;
			if (!check)
				writeString(null, null, -121);
			// ~count >= -1 means count <= 0, which draws nothing.
			if (~count >= -1)
				return;
			int texU = 0;
			int texV = 0;
			// The quotient is a whole texel column or row, and << 6 leaves six low bits for the
			// fractional steps added per pixel; a zero denominator keeps the coordinate at 0 here
			// and at its previous value inside the loop.
			if (denominator != 0) {
				texU = uNumerator / denominator << 6;
				texV = vNumerator / denominator << 6;
			}
			// Scaled by 4 because shade advances once per group of four pixels.
			shadeStep <<= 2;
			// Only the column is clamped, to 0..4032 (column 63 times 64); the row is wrapped
			// instead by the 0xfc0 mask when texels are read.
			if (texU < 0)
				texU = 0;
			else if (texU > 4032)
				texU = 4032;
			int remaining = count;
			boolean checkRemaining;
			if (controlFlag != 0)
				checkRemaining = false;
			else
				checkRemaining = true;
			// Each pass covers a span of up to 16 pixels: u and v take the previous end point,
			// texU and texV the point 16 pixels further on, and remaining drops by 16 afterwards,
			// so the last span may be partial.
			for (;;) {
				if (checkRemaining) {
					if (remaining <= 0)
						return;
					checkRemaining = false;
				} else {
					vNumerator += vNumeratorStep;
					v = texV;
					u = texU;
					denominator += denominatorStep;
					uNumerator += uNumeratorStep;
					if (denominator != 0) {
						texV = vNumerator / denominator << 6;
						texU = uNumerator / denominator << 6;
					}
					if (texU >= 0) {
						if (texU > 4032) {
							texU = 4032;
							if (controlFlag != 0)
								texU = 0;
						}
					} else {
						texU = 0;
					}
					// Per-pixel steps are the span delta divided by 16. For example, v going from
					// 0 to 1024 gives stepV 64, one texture row per pixel.
					final int stepV = -v + texV >> 4;
					final int stepU = texU + -u >> 4;
					// This shift serves the next four pixels; any texel whose shifted value is
					// zero leaves its pixel unwritten.
					int shift = shade >> 20;
					// Bits 18-19 of shade, taken >> 6, add a multiple of 4096 (0xc0000 >> 6 =
					// 3 * 4096), which picks one of four 64x64 blocks in texels.
					u += 0xc0000 & shade;
					shade += shadeStep;
					unrolled: {
						// Sixteen pixels are unrolled. Every fourth pixel, the column is masked
						// back to 12 bits and the block bits and shift are taken again from the
						// advanced shade.
						if (remaining >= 16) {
							if ((texel = texels[(v & 0xfc0) + (u >> 6)] >>> shift) != 0)
								pixels[offset] = texel;
							offset++;
							v += stepV;
							u += stepU;
							if ((texel = texels[(u >> 6) + (v & 0xfc0)] >>> shift) != 0)
								pixels[offset] = texel;
							u += stepU;
							v += stepV;
							offset++;
							if ((texel = texels[(u >> 6) + (0xfc0 & v)] >>> shift) != 0)
								pixels[offset] = texel;
							v += stepV;
							u += stepU;
							offset++;
							if ((texel = texels[(u >> 6) + (0xfc0 & v)] >>> shift) != 0)
								pixels[offset] = texel;
							offset++;
							v += stepV;
							u = (0xc0000 & shade) + (u + stepU & 0xfff);
							final int shift2 = shade >> 20;
							shade += shadeStep;
							if ((texel = texels[(u >> 6) + (0xfc0 & v)] >>> shift2) != 0)
								pixels[offset] = texel;
							u += stepU;
							v += stepV;
							offset++;
							if ((texel = texels[(0xfc0 & v) + (u >> 6)] >>> shift2) != 0)
								pixels[offset] = texel;
							v += stepV;
							u += stepU;
							offset++;
							if ((texel = texels[(0xfc0 & v) + (u >> 6)] >>> shift2) != 0)
								pixels[offset] = texel;
							v += stepV;
							offset++;
							u += stepU;
							if ((texel = texels[(u >> 6) + (v & 0xfc0)] >>> shift2) != 0)
								pixels[offset] = texel;
							offset++;
							v += stepV;
							u = (0xfff & u + stepU) + (0xc0000 & shade);
							final int shift3 = shade >> 20;
							if ((texel = texels[(u >> 6) + (0xfc0 & v)] >>> shift3) != 0)
								pixels[offset] = texel;
							shade += shadeStep;
							offset++;
							u += stepU;
							v += stepV;
							if ((texel = texels[(u >> 6) + (0xfc0 & v)] >>> shift3) != 0)
								pixels[offset] = texel;
							v += stepV;
							u += stepU;
							offset++;
							if ((texel = texels[(u >> 6) + (0xfc0 & v)] >>> shift3) != 0)
								pixels[offset] = texel;
							v += stepV;
							offset++;
							u += stepU;
							if ((texel = texels[(v & 0xfc0) + (u >> 6)] >>> shift3) != 0)
								pixels[offset] = texel;
							v += stepV;
							offset++;
							shift = shade >> 20;
							u = (0xc0000 & shade) + (u + stepU & 0xfff);
							if ((texel = texels[(u >> 6) + (v & 0xfc0)] >>> shift) != 0)
								pixels[offset] = texel;
							shade += shadeStep;
							offset++;
							v += stepV;
							u += stepU;
							if ((texel = texels[(u >> 6) + (0xfc0 & v)] >>> shift) != 0)
								pixels[offset] = texel;
							u += stepU;
							v += stepV;
							offset++;
							if ((texel = texels[(0xfc0 & v) + (u >> 6)] >>> shift) != 0)
								pixels[offset] = texel;
							offset++;
							u += stepU;
							v += stepV;
							if ((texel = texels[(0xfc0 & v) + (u >> 6)] >>> shift) != 0)
								pixels[offset] = texel;
							offset++;
							if (controlFlag == 0)
								break unrolled;
						}
						// Tail loop for a span of fewer than 16 pixels, refreshing block bits and
						// shift after every fourth pixel as the unrolled path does.
						int index = 0;
						boolean checkIndex;
						if (controlFlag != 0)
							checkIndex = false;
						else
							checkIndex = true;
						for (;;) {
							if (checkIndex) {
								if (index >= remaining)
									break;
								checkIndex = false;
							} else {
								if ((texel = texels[(u >> 6) + (0xfc0 & v)] >>> shift) != 0)
									pixels[offset] = texel;
								offset++;
								v += stepV;
								u += stepU;
								if ((3 & index) == 3) {
									u = (0xc0000 & shade) + (0xfff & u);
									shift = shade >> 20;
									shade += shadeStep;
								}
								index++;
								checkIndex = true;
							}
						}
					}
					remaining -= 16;
					checkRemaining = true;
				}
			}
		} catch (final RuntimeException e) {
			throw ExceptionWrapper.wrap(e, "ib.B(" + uNumeratorStep + ',' + (pixels != null ? "{...}" : "null") + ',' + (texels != null ? "{...}" : "null") + ',' + shadeStep + ',' + texel + ',' + vNumeratorStep + ',' + denominator + ',' + v + ',' + shade + ',' + uNumerator + ','
					+ denominatorStep + ',' + check + ',' + vNumerator + ',' + u + ',' + offset + ',' + count + ')');
		}
	}

}
