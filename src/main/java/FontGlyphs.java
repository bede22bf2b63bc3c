import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.PixelGrabber;

/**
 * Rasterises single characters through AWT into the shared glyph table, one 9-byte header per slot
 * plus cropped pixel samples.
 */
final class FontGlyphs {
	int cursor;
	static int traverseCount;
	int index;
	static int callCount;

	/**
	 * Counts the call, optionally runs traverse, then pauses for delta; a delta of zero or less
	 * returns before any pause.
	 */
	static final void process(boolean flush, long delta) {
		try {
			callCount++;
			if (flush) {
				traverse(false, null);
			}
			if (~delta >= -1L) {
				return;
			}
			// A multiple of ten is split into delta-1 and 1, so the total pause is still delta.
			if (delta % 10L != 0L) {
				IsaacRandom.pauseThread(45, delta);
			} else {
				IsaacRandom.pauseThread(22, -1L + delta);
				IsaacRandom.pauseThread(115, 1L);
			}
		} catch (RuntimeException throwable) {
			throw ExceptionWrapper.wrap(throwable,
					"ab.A(" + flush + ',' + delta + ')');
		}
	}

	/**
	 * Zeroes the source weight, sets root.enabled, then recurses into children with false; root is
	 * dereferenced at once.
	 */
	static final void traverse(boolean enabled, MixerNode root) {
		int flowFlag = client.flowFlag;
		try {
			if (root.source != null) {
				root.source.weight = 0;
			}
			traverseCount++;
			root.enabled = enabled;
			MixerNode child = root.firstChild();
			boolean check = flowFlag == 0;
			while (true) {
				if (check) {
					if (child == null) {
						return;
					}
					check = false;
				} else {
					traverse(false, child);
					child = root.lastChild();
					check = true;
				}
			}
		} catch (RuntimeException throwable) {
			throw ExceptionWrapper.wrap(throwable,
					"ab.C(" + enabled + ',' + (root != null ? "{...}" : "null")
							+ ')');
		}
	}

	/**
	 * Draws ch white on black, crops it to its lit pixels, writes the header in the given slot and
	 * appends the samples at GlyphCursor.offset. It returns false without writing if the image
	 * cannot be created, the grab is interrupted or marker is not -121.
	 */
	static final boolean renderGlyph(FontMetrics metrics, int fontId,
			char ch, Canvas canvas, boolean bold, int slot,
			int marker, Font font) {
		int flowFlag = client.flowFlag;
		try {
			glyphCount++;
			int boldWidth = metrics.charWidth(ch);
			// The advance stored in the header is the metric width before any bold widening.
			int advance = boldWidth;
			if (bold) {
				try {
					// With bold on, 'f', 't', 'w', 'x', 'y', 'v', 'k', 'A', 'V' and 'W' get one
					// extra column, because the bold pass draws again one pixel to the right.
					if (ch == 'f' || ~ch == -117 || ~ch == -120
							|| ch == 'v' || ch == 'k' || ~ch == -121
							|| ~ch == -122 || ~ch == -66 || ch == 'V'
							|| ~ch == -88) {
						boldWidth++;
					}

					// '/' (~ch == -48) keeps its width and skips the second bold draw.
					if (~ch == -48) {
						bold = false;
					}
				} catch (Exception ignored) {
				}
			}

			int ascent = metrics.getMaxAscent();
			int totalHeight = metrics.getMaxAscent()
					+ metrics.getMaxDescent();
			int lineHeight = metrics.getHeight();
			Image image = canvas.createImage(boldWidth, totalHeight);
			if (image == null) {
				return false;
			}
			Graphics g = image.getGraphics();
			g.setColor(Color.black);
			g.fillRect(0, 0, boldWidth, totalHeight);
			g.setColor(Color.white);
			g.setFont(font);
			g.drawString(String.valueOf(ch), 0, ascent);
			if (bold) {
				g.drawString(String.valueOf(ch), 1, ascent);
			}

			int[] pixels = new int[boldWidth * totalHeight];
			PixelGrabber grabber = new PixelGrabber(image, 0, 0, boldWidth,
					totalHeight, pixels, 0, boldWidth);
			try {
				grabber.grabPixels();
			} catch (InterruptedException e) {
				return false;
			}

			image.flush();
			image = null;
			// If no pixel is lit, every edge keeps these defaults, so a blank glyph such as a
			// space stores the full image as its box.
			int left = 0;
			int top = 0;
			int right = boldWidth;
			int bottom = totalHeight;
			int scanIndex = 0;
			if (marker != -121) {
				return false;
			}

			// top edge: first row holding a lit pixel
			outer:
			while (totalHeight > scanIndex) {
				int columnIndex = 0;
				boolean columnCheck = flowFlag == 0;
				while (true) {
					if (columnCheck) {
						if (~columnIndex <= ~boldWidth) {
							scanIndex++;
							continue outer;
						}
						columnCheck = false;
						continue;
					}
					// 16777215 masks off the alpha byte, so only a non-black colour counts as lit.
					if ((16777215 & pixels[
							columnIndex + (scanIndex * boldWidth)]) != 0) {
						top = scanIndex;
						if (flowFlag == 0) {
							break;
						}
					}
					++columnIndex;
					columnCheck = true;
				}
				break;
			}

			// left edge: first column holding a lit pixel
			scanIndex = 0;
			boolean outerCheck = flowFlag == 0;
			outer:
			while (true) {
				if (!outerCheck) {
					int rowIndex = 0;
					boolean rowCheck = flowFlag == 0;
					while (true) {
						if (rowCheck) {
							if (rowIndex >= totalHeight) {
								scanIndex++;
								outerCheck = true;
								continue outer;
							}
							rowCheck = false;
							continue;
						}
						if ((16777215 & pixels[
								scanIndex - -(boldWidth * rowIndex)]) != 0) {
							left = scanIndex;
							if (flowFlag == 0) {
								break;
							}
						}
						rowIndex++;
						rowCheck = true;
					}
				} else if (boldWidth > scanIndex) {
					outerCheck = false;
					continue;
				}
				break;
			}

			// bottom edge: last row holding a lit pixel
			scanIndex = totalHeight - 1;
			outerCheck = flowFlag == 0;
			outer:
			while (true) {
				if (!outerCheck) {
					int columnIndex = 0;
					boolean columnCheck = flowFlag == 0;
					while (true) {
						if (columnCheck) {
							if (~boldWidth >= ~columnIndex) {
								scanIndex--;
								outerCheck = true;
								continue outer;
							}
							columnCheck = false;
							continue;
						}
						if ((16777215 & pixels[
								scanIndex * boldWidth + columnIndex]) != 0) {
							// Bottom and right are exclusive, hence the +1; the matching top and
							// left are inclusive.
							bottom = 1 + scanIndex;
							if (flowFlag == 0) {
								break;
							}
						}
						columnIndex++;
						columnCheck = true;
					}
				} else if (scanIndex >= 0) {
					outerCheck = false;
					continue;
				}
				break;
			}

			// right edge: last column holding a lit pixel
			scanIndex = boldWidth - 1;
			outerCheck = flowFlag == 0;
			outer:
			while (true) {
				if (!outerCheck) {
					int rowIndex = 0;
					boolean rowCheck = flowFlag == 0;
					while (true) {
						if (rowCheck) {
							if (~rowIndex <= ~totalHeight) {
								scanIndex--;
								outerCheck = true;
								continue outer;
							}
							rowCheck = false;
							continue;
						}
						if ((16777215 & pixels[
								rowIndex * boldWidth + scanIndex]) != 0) {
							right = 1 + scanIndex;
							if (flowFlag == 0) {
								break;
							}
						}
						rowIndex++;
						rowCheck = true;
					}
				} else if (~scanIndex <= -1) {
					outerCheck = false;
					continue;
				}
				break;
			}

			// 9-byte glyph header: data offset, bounding box, offsets,
			// advance and line height
			SpanRenderer.buffer[slot * 9] = (byte) (GlyphCursor.offset / 16384);
			// The data offset is split across three bytes as offset/16384 and two 7-bit parts
			// below it; offsets of 128*16384 or more wrap the first byte.
			SpanRenderer.buffer[1 + 9 * slot] = (byte) BitUtils.bitwiseAnd(GlyphCursor.offset / 128, 127);
			SpanRenderer.buffer[slot * 9 + 2] = (byte) BitUtils.bitwiseAnd(GlyphCursor.offset, 127);
			// Width, height, offsets, advance and line height are each cast to one byte, so values
			// above 127 read back negative when read signed.
			SpanRenderer.buffer[9 * slot - -3] = (byte) (-left + right);
			SpanRenderer.buffer[4 + 9 * slot] = (byte) (-top + bottom);
			SpanRenderer.buffer[5 + slot * 9] = (byte) left;
			// Distance from the box top down to the baseline.
			SpanRenderer.buffer[6 + 9 * slot] = (byte) (-top + ascent);
			SpanRenderer.buffer[slot * 9 - -7] = (byte) advance;
			SpanRenderer.buffer[8 + 9 * slot] = (byte) lineHeight;

			// copy the cropped glyph pixels row by row
			scanIndex = top;
			outerCheck = flowFlag == 0;
			while (true) {
				if (outerCheck) {
					if (~scanIndex <= ~bottom) {
						return true;
					}
					outerCheck = false;
					continue;
				}
				int columnIndex = left;
				boolean columnCheck = flowFlag == 0;
				while (true) {
					if (columnCheck) {
						if (~columnIndex <= ~right) {
							scanIndex++;
							outerCheck = true;
							break;
						}
						columnCheck = false;
						continue;
					}
					// The image is grey on black, so the low (blue) byte alone gives the
					// intensity.
					int sample = 255 & pixels[columnIndex - -(boldWidth
							* scanIndex)];
					// Both tests together mean 31 to 229, a partly covered pixel, and that flags
					// the font.
					if (~sample < -31 && ~sample > -231) {
						TerrainRenderer.antialiased[fontId] = true;
					}
					// The offset advances by one per sample, so the next glyph starts right after
					// this one's (right-left)*(bottom-top) bytes.
					SpanRenderer.buffer[GlyphCursor.offset++] = (byte) sample;
					columnIndex++;
					columnCheck = true;
				}
			}
		} catch (RuntimeException throwable) {
			throw ExceptionWrapper.wrap(throwable,
					"ab.B(" + (metrics != null ? "{...}" : "null") + ','
							+ fontId + ',' + ch + ','
							+ (canvas != null ? "{...}" : "null") + ','
							+ bold + ',' + slot + ',' + marker + ','
							+ (font != null ? "{...}" : "null") + ')');
		}
	}

	static String[] stringTable = new String[100];
	static int glyphCount;
	static int[] intTable;
	static String[] prompts;
	int limit;
	static int[] lengths;
	static String[] labels;
	static byte[] data;
	int state;

	public FontGlyphs() {
	}

	static {
		data = TextureRenderer.buildTable((byte) -70);
		prompts = new String[]{
				"Please enter the number of items to deposit",
				"and press enter"
		};
	}
}
