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

	static int[][] tileCache;

	/**
	 * Writes a length prefix and then the codec output at the buffer position, and returns how
	 * many bytes were added, counted from the position on entry.
	 */
	static final int writeString(final PacketBuffer buf, final String str, int offset) {
		try {
			writeCount++;
			final int start = buf.position;
			final byte[] encoded = TextEncoder.encodeString(str, (byte) 94);
			buf.writeSmallValue(41, encoded.length);
			// The codec returns the number of bytes it wrote, so adding it to position puts later
			// writes after the encoded text.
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
			// ~endIdx < ~startIdx is endIdx > startIdx; a range of zero or one element needs no
			// sorting.
			if (~endIdx < ~startIdx) {
				// This is (startIdx + endIdx) / 2, e.g. 2 and 7 give 4.
				final int midIdx = (startIdx - -endIdx) / 2;
				int pivotIdx = startIdx;
				// The middle key is swapped to the end and used as the pivot while start..end-1 is
				// partitioned.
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
				for (;;) {
					if (checkEnd) {
						// ~endIdx >= ~i is i >= endIdx: partitioning is done, so the pivot moves
						// to pivotIdx and each side is sorted recursively.
						if (~endIdx >= ~i) {
							keys[endIdx] = keys[pivotIdx];
							keys[pivotIdx] = midKey;
							values[endIdx] = values[pivotIdx];
							values[pivotIdx] = midVal;
							// Recursive calls pass 46 so that only the outermost call can clear
							// tileCache.
							sortPairs(startIdx, pivotIdx - 1, 46, values, keys);
							sortPairs(pivotIdx - -1, endIdx, 46, values, keys);
							break;
						}
						checkEnd = false;
					} else {
						// At even i only keys below the pivot move left; at odd i keys equal to it
						// do too, so equal keys alternate between the two sides.
						if ((i & 1) + midKey > keys[i]) {
							final int ki = keys[i];
							keys[i] = keys[pivotIdx];
							keys[pivotIdx] = ki;
							final Object vi = values[i];
							values[i] = values[pivotIdx];
							// Everything before pivotIdx is now smaller than or equal to the
							// pivot.
							values[pivotIdx++] = vi;
						}
						i++;
						checkEnd = true;
					}
				}
			}
			sortCount++;
			// Any initFlag other than 46 clears tileCache once the sort is finished.
			if (46 == initFlag) {
				return;
			}
			tileCache = null;
		} catch (final RuntimeException e) {
			throw ExceptionWrapper.wrap(e, "ib.A(" + startIdx + ',' + endIdx + ',' + initFlag + ',' + (values != null ? "{...}" : "null") + ',' + (keys != null ? "{...}" : "null") + ')');
		}
	}

	// Draws a perspective-corrected textured scanline, skipping zero texels; shading is applied by shifting.
	static final void blitTextured(int runLength, final int[] output, final int[] strip, int uv4Offset, int current, final int previousRun, int step, int u, int outputIdx, int dv4, final int v2, final boolean reverse,
			int v, int du4, int v4, final int count) {
		int controlFlag = client.controlFlag;
		try {
			blitCount++;
			if (!reverse)
				writeString(null, null, -121);
			// ~count >= -1 is count <= 0: there is nothing to draw.
			if (~count >= -1)
				return;
			int texU = 0;
			int texV = 0;
			if (step != 0) {
				// Texture coordinates are held in 64ths. The column is clamped to 0..4032 (63 <<
				// 6) so it stays inside a 64-texel row.
				texU = dv4 / step << 6;
				texV = v / step << 6;
			}
			// Scaled by 4 because outputIdx advances once per group of four pixels.
			uv4Offset <<= 2;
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
			for (;;) {
				if (checkRemaining) {
					if (remaining <= 0)
						return;
					checkRemaining = false;
				} else {
					// Each pass steps the perspective numerators and the divisor by one 16-pixel
					// span and divides again at the span's end.
					v += previousRun;
					u = texV;
					du4 = texU;
					step += v2;
					dv4 += runLength;
					if (step != 0) {
						texV = v / step << 6;
						texU = dv4 / step << 6;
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
					// Per-pixel steps are the span delta divided by 16. For example, u going from
					// 0 to 1024 gives stepV 64, one texture row per pixel.
					final int stepV = -u + texV >> 4;
					final int stepU = texU + -du4 >> 4;
					// The texel is shifted right by this amount to shade it. A result of zero
					// leaves the output pixel unchanged.
					int shift = outputIdx >> 20;
					// Bits 18-19 of outputIdx, taken >> 6, add a multiple of 4096 (0xc0000 >> 6 =
					// 3 * 4096), which picks one of four 64x64 blocks in strip.
					du4 += 0xc0000 & outputIdx;
					outputIdx += uv4Offset;
					unrolled: {
						// Sixteen pixels are unrolled. Every fourth pixel, the column is masked
						// back to 12 bits and the block bits and shift are taken again from the
						// advanced outputIdx.
						if (remaining >= 16) {
							if ((current = strip[(u & 0xfc0) + (du4 >> 6)] >>> shift) != 0)
								output[v4] = current;
							v4++;
							u += stepV;
							du4 += stepU;
							if ((current = strip[(du4 >> 6) + (u & 0xfc0)] >>> shift) != 0)
								output[v4] = current;
							du4 += stepU;
							u += stepV;
							v4++;
							if ((current = strip[(du4 >> 6) + (0xfc0 & u)] >>> shift) != 0)
								output[v4] = current;
							u += stepV;
							du4 += stepU;
							v4++;
							if ((current = strip[(du4 >> 6) + (0xfc0 & u)] >>> shift) != 0)
								output[v4] = current;
							v4++;
							u += stepV;
							du4 = (0xc0000 & outputIdx) + (du4 + stepU & 0xfff);
							final int shift2 = outputIdx >> 20;
							outputIdx += uv4Offset;
							if ((current = strip[(du4 >> 6) + (0xfc0 & u)] >>> shift2) != 0)
								output[v4] = current;
							du4 += stepU;
							u += stepV;
							v4++;
							if ((current = strip[(0xfc0 & u) + (du4 >> 6)] >>> shift2) != 0)
								output[v4] = current;
							u += stepV;
							du4 += stepU;
							v4++;
							if ((current = strip[(0xfc0 & u) + (du4 >> 6)] >>> shift2) != 0)
								output[v4] = current;
							u += stepV;
							v4++;
							du4 += stepU;
							if ((current = strip[(du4 >> 6) + (u & 0xfc0)] >>> shift2) != 0)
								output[v4] = current;
							v4++;
							final int nextU = du4 + stepU;
							u += stepV;
							du4 = (0xfff & nextU) + (0xc0000 & outputIdx);
							final int shift3 = outputIdx >> 20;
							if ((current = strip[(du4 >> 6) + (0xfc0 & u)] >>> shift3) != 0)
								output[v4] = current;
							outputIdx += uv4Offset;
							v4++;
							du4 += stepU;
							u += stepV;
							if ((current = strip[(du4 >> 6) + (0xfc0 & u)] >>> shift3) != 0)
								output[v4] = current;
							u += stepV;
							du4 += stepU;
							v4++;
							if ((current = strip[(du4 >> 6) + (0xfc0 & u)] >>> shift3) != 0)
								output[v4] = current;
							u += stepV;
							v4++;
							du4 += stepU;
							if ((current = strip[(u & 0xfc0) + (du4 >> 6)] >>> shift3) != 0)
								output[v4] = current;
							final int nextU2 = du4 + stepU;
							u += stepV;
							v4++;
							shift = outputIdx >> 20;
							du4 = (0xc0000 & outputIdx) + (nextU2 & 0xfff);
							if ((current = strip[(du4 >> 6) + (u & 0xfc0)] >>> shift) != 0)
								output[v4] = current;
							outputIdx += uv4Offset;
							v4++;
							u += stepV;
							du4 += stepU;
							if ((current = strip[(du4 >> 6) + (0xfc0 & u)] >>> shift) != 0)
								output[v4] = current;
							du4 += stepU;
							u += stepV;
							v4++;
							if ((current = strip[(0xfc0 & u) + (du4 >> 6)] >>> shift) != 0)
								output[v4] = current;
							v4++;
							du4 += stepU;
							u += stepV;
							if ((current = strip[(0xfc0 & u) + (du4 >> 6)] >>> shift) != 0)
								output[v4] = current;
							v4++;
							if (controlFlag == 0)
								break unrolled;
						}
						// Draws the last pixels of a span shorter than 16, with the same refresh
						// every four pixels.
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
								if ((current = strip[(du4 >> 6) + (0xfc0 & u)] >>> shift) != 0)
									output[v4] = current;
								v4++;
								u += stepV;
								du4 += stepU;
								if ((3 & index) == 3) {
									du4 = (0xc0000 & outputIdx) + (0xfff & du4);
									shift = outputIdx >> 20;
									outputIdx += uv4Offset;
								}
								index++;
								checkIndex = true;
							}
						}
					}
					// After a partial span, remaining drops to zero or below and the loop ends.
					remaining -= 16;
					checkRemaining = true;
				}
			}
		} catch (final RuntimeException e) {
			throw ExceptionWrapper.wrap(e, "ib.B(" + runLength + ',' + (output != null ? "{...}" : "null") + ',' + (strip != null ? "{...}" : "null") + ',' + uv4Offset + ',' + current + ',' + previousRun + ',' + step + ',' + u + ',' + outputIdx + ',' + dv4 + ','
					+ v2 + ',' + reverse + ',' + v + ',' + du4 + ',' + v4 + ',' + count + ')');
		}
	}

}
