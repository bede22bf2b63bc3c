/*
 * Keeps a growable list of menu entries with an optional caption row, sizes it from the host's
 * font metrics, and draws or hit-tests it as a column of text rows. Entry objects are
 * pre-allocated and reused: adding configures the next spare slot, and removing parks the removed
 * object at the end. Adding, removing and setting the count call layout, so maxWidth and
 * lineHeight stay current for findEntryAt, which both draws and hit-tests. Static helpers push a
 * palette-indexed frame to an image consumer, test ASCII letters and digits, unpack a sized
 * buffer, and send error reports to the server.
 */
import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.net.URL;

final class OptionMenu {
	/**
	 * Null means no heading row; layout then starts both sizes at zero.
	 */
	private String caption;
	/**
	 * The static fields ending in Calls are each incremented by the method they are named after,
	 * one counter shared by every menu.
	 */
	static int findCalls;
	/**
	 * Box width from layout: the widest row text plus 5 pixels.
	 */
	private int maxWidth;
	static int selectCount;
	static int keyCalls;
	static int heightCalls;
	static int hitTestCalls;
	static int pointHitCalls;
	static int widthCalls;
	static int nameCalls;
	static int relayoutCalls;
	static int errorCalls;
	static int[] pixelBuffer;
	/**
	 * Total box height: one lineH for the caption, if any, plus one per live entry.
	 */
	private int lineHeight;
	static int addCalls;

	/**
	 * Walks the rows down from baseY, each lineH = font height + 1 pixels tall, giving -2 for the
	 * caption row, an entry index, or -1; with draw false it returns at the first hit, with draw
	 * true it draws every row and paints the hit row in another colour.
	 */
	private final int findEntryAt(int baseY, int mouseY, boolean draw, int mouseX, byte check, int x) {
		try {
			findCalls++;
			// ~v == -1 is v == 0: only a menu with no caption and no entries has zero size, so
			// there is nothing to draw or hit.
			if (~this.maxWidth == -1 || ~this.lineHeight == -1) return -1;
			if (draw) host.drawBoxAlpha(x, 13684944, maxWidth, baseY, 160, lineHeight);
			int lineH = 1 + host.textHeight(false, fontId);
			// rowY is the text baseline, 3 pixels above the row's bottom; e.g. baseY 100 and text
			// height 11 give lineH 12 and rowY 109, so the caption row covers mouseY 101 to 111.
			int rowY = -3 + lineH + baseY;
			int result = -1;
			if (this.caption != null) {
				// ~a < ~b means a > b, so the test is x < mouseX < x + maxWidth and baseY < mouseY
				// < baseY + lineH, all strict, so border pixels hit nothing.
				if (mouseX > x && ~mouseY < ~(-lineH + rowY + 3) && rowY - -3 > mouseY && ~(maxWidth + x) < ~mouseX) {
					if (!draw) return -2;
					result = -2;
				}
				if (draw) host.drawString(rowY, -128, 65535, x - -2, caption, fontId);
				rowY += lineH;
			}
			for (int index = 0; entryCount > index; index++) {
				int color = 16777215;
				// Same strict bounds, one row lower each step; with the numbers above, the first
				// entry after the caption covers mouseY 113 to 123, so rows never overlap and at
				// most one hits.
				if (x < mouseX && mouseY > -lineH + (rowY - -3) && ~mouseY > ~(rowY - -3) && x + maxWidth > mouseX) {
					color = 16776960;
					if (!draw) return index;
					result = index;
				}
				// The row text is name and title joined by a space, the same string layout
				// measures, so the box fits it.
				if (draw) host.drawString(rowY, -127, color, 2 + x,
						new StringBuffer(String.valueOf(entries[index].name)).append(" ").append((entries[index]).title)
								.toString(), fontId);
				rowY += lineH;
			}
			if (check != 115) this.addEntry(-7, -43, -112, (byte) -128, -55, null, -80, -79, null);
			return result;
		} catch (RuntimeException ex) {
			throw ExceptionWrapper.wrap(ex, new StringBuffer("f.R(").append(baseY).append(',').append(mouseY).append(',')
					.append(draw).append(',').append(mouseX).append(',').append(check).append(',').append(x).append(')')
					.toString());
		}
	}

	/**
	 * Raising or lowering the count shows or hides slots without touching their objects; count
	 * must stay within entries.length because layout reads each slot below it.
	 */
	final void setEntryCount(int count) {
		try {
			this.entryCount = count;
			setCountCalls++;
			this.layout((byte) 82);
		} catch (RuntimeException ex) {
			throw ExceptionWrapper.wrap(ex, new StringBuffer("f.A(").append(count).append(')').toString());
		}
	}

	/**
	 * Reorders only the first entryCount slots, keyed by each entry's sortKey. Spare objects
	 * past the count stay where they are.
	 */
	final void sortByKey(boolean flag) {
		try {
			sortCalls++;
			// ~entryCount == -1 is entryCount == 0, so an empty list returns before any arrays are
			// built.
			if (~this.entryCount == -1) return;
			int[] keys = new int[this.entryCount];
			Object[] values = new Object[this.entryCount];
			for (int index = 0; ~this.entryCount < ~index; index++) {
				TextureMapper entry = this.entries[index];
				keys[index] = entry.sortKey;
				values[index] = entry;
			}
			// The write-back below takes the new order from values as sortArrays leaves it.
			MenuHandler.sortArrays(keys, values, -125);
			for (int pos = 0; ~pos > ~this.entryCount; pos++)
				this.entries[pos] = (TextureMapper) values[pos];
			if (!flag) this.caption = null;
		} catch (RuntimeException ex) {
			throw ExceptionWrapper.wrap(ex, new StringBuffer("f.B(").append(flag).append(')').toString());
		}
	}

	final int getMaxWidth(boolean flag) {
		try {
			if (!flag) return 65;
			maxWidthCalls++;
			return this.maxWidth;
		} catch (RuntimeException ex) {
			throw ExceptionWrapper.wrap(ex, new StringBuffer("f.N(").append(flag).append(')').toString());
		}
	}

	final int getLineHeight(int check) {
		try {
			if (check > -123) host = null;
			lineHeightCalls++;
			return lineHeight;
		} catch (RuntimeException ex) {
			throw ExceptionWrapper.wrap(ex, new StringBuffer("f.M(").append(check).append(')').toString());
		}
	}

	/**
	 * Pushes one full frame, ImageInfo.width wide by PacketBuffer.imageHeight rows, with the row stride
	 * equal to the width. Does nothing until a consumer exists.
	 */
	static final void drawPixels(byte[] pixels, boolean flag) {
		try {
			drawCalls++;
			if (ConsumerHolder.consumer == null) return;
			if (flag) OptionMenu.isAlphanumeric('\f', (byte) 113);
			// Each byte is an index into the CryptoConstants.palette colour model, as
			// ImageConsumer.setPixels takes for a byte array.
			ConsumerHolder.consumer.setPixels(0, 0, ImageInfo.width, PacketBuffer.imageHeight, CryptoConstants.palette, pixels, 0,
					ImageInfo.width);
			// 3 is ImageConsumer.SINGLEFRAMEDONE: this frame is finished and more may follow.
			ConsumerHolder.consumer.imageComplete(3);
		} catch (RuntimeException ex) {
			throw ExceptionWrapper.wrap(ex, new StringBuffer("f.U(").append(pixels != null ? "{...}" : "null").append(',')
					.append(flag).append(')').toString());
		}
	}

	/**
	 * Returns the entry's originY; like the other entry getters, index is bounded only by
	 * entries.length, so slots past entryCount yield a spare object's values.
	 */
	final int getEntryWidth(int check, int index) {
		try {
			if (check != 1) return -71;
			widthCalls++;
			return this.entries[index].originY;
		} catch (RuntimeException ex) {
			throw ExceptionWrapper.wrap(ex,
					new StringBuffer("f.P(").append(check).append(',').append(index).append(')').toString());
		}
	}

	/**
	 * Returns the entry's originX when check matches, otherwise a fixed 86.
	 */
	final int getEntryHeight(int index, int check) {
		try {
			if (check != 596879120) return 86;
			heightCalls++;
			return this.entries[index].originX;
		} catch (RuntimeException ex) {
			throw ExceptionWrapper.wrap(ex,
					new StringBuffer("f.C(").append(index).append(',').append(check).append(')').toString());
		}
	}

	final int getEntryOffset(int index, byte guard) {
		try {
			offsetCalls++;
			int scratch = -55 % ((-20 - guard) / 53);
			return this.entries[index].sourceLength;
		} catch (RuntimeException ex) {
			throw ExceptionWrapper.wrap(ex,
					new StringBuffer("f.G(").append(index).append(',').append(guard).append(')').toString());
		}
	}

	/**
	 * Sets lineHeight to caption plus one lineH per entry and maxWidth to the widest text plus 5;
	 * e.g. a caption and 3 entries at text height 11 give lineHeight 48.
	 */
	private final void layout(byte guard) {
		try {
			relayoutCalls++;
			int lineH = 1 + host.textHeight(false, fontId);
			if (this.caption == null) {
				this.lineHeight = 0;
				this.maxWidth = 0;
			} else {
				this.lineHeight = lineH;
				this.maxWidth = host.textWidth(fontId, this.caption, (byte) 28) + 5;
			}
			// Only a guard above 50 counts the entries; every caller here passes 52 to 82, so the
			// full layout always runs.
			if (guard <= 50) return;
			for (int index = 0; entryCount > index; index++) {
				this.lineHeight += lineH;
				int width = 5 + host.textWidth(fontId,
						new StringBuffer(String.valueOf(entries[index].name)).append(" ").append((entries[index]).title)
								.toString(),
						(byte) 28);
				if (width > this.maxWidth)
					this.maxWidth = width;
			}
		} catch (RuntimeException ex) {
			throw ExceptionWrapper.wrap(ex, new StringBuffer("f.T(").append(guard).append(')').toString());
		}
	}

	/**
	 * Fills the next spare slot through configure and relays out; every slot always holds an
	 * object, so nothing is allocated unless capacity runs out.
	 */
	final void addEntry(int originX, int sourceLength, int spanLength, byte flagsByte, int sortKey, String name,
			int priority, int originY, String title) {
		try {
			// ~a == ~b is a == b: when every slot is live, capacity grows by 10, e.g. 10 to 20,
			// copying the live references and filling the rest with fresh objects.
			if (~this.entryCount == ~this.entries.length) {
				TextureMapper[] old = this.entries;
				this.entries = new TextureMapper[this.entryCount + 10];
				for (int copy = 0; copy < this.entries.length; copy++) {
					if (copy < this.entryCount)
						this.entries[copy] = old[copy];
					else
						this.entries[copy] = new TextureMapper();
				}
			}
			// Only a flagsByte of -82 or lower stores an entry; higher values return after any
			// growth.
			if (flagsByte >= -81) return;
			addCalls++;
			this.entries[this.entryCount++].configure(title, originY, name, originX, priority, spanLength,
					sortKey, sourceLength, 121);
			this.layout((byte) 52);
		} catch (RuntimeException ex) {
			throw ExceptionWrapper.wrap(ex,
					new StringBuffer("f.S(").append(originX).append(',').append(sourceLength).append(',').append(spanLength)
							.append(',').append(flagsByte).append(',').append(sortKey).append(',')
							.append(name != null ? "{...}" : "null").append(',').append(priority).append(',')
							.append(originY).append(',').append(title != null ? "{...}" : "null").append(')')
							.toString());
		}
	}

	static int lastFlag = 0;
	static int priorityCalls;
	static int setCountCalls;
	static int removeCalls;
	static int maxWidthCalls;

	/**
	 * Builds a menu with no caption row.
	 */
	OptionMenu(MenuHandler host, int fontId) {
		this(host, fontId, null);
	}

	static final boolean isAlphanumeric(char ch, byte guard) {
		try {
			if (guard != -35) drawPixels(null, false);

			alnumCalls++;
			// ~ch <= -49 is ch >= 48 ('0') and ~ch <= -98 is ch >= 97 ('a'), so only ASCII digits
			// and letters pass.
			if ((~ch <= -49 && ch <= '9') || (ch >= 'A' && ch <= 'Z') || ((~ch <= -98 && ch <= 'z'))) return true;
			return false;
		} catch (RuntimeException ex) {
			throw ExceptionWrapper.wrap(ex,
					new StringBuffer("f.J(").append(ch).append(',').append(guard).append(')').toString());
		}
	}

	final int getEntryGroup(int index, int check) {
		try {
			if (check != 3) lastFlag = -68;
			groupCalls++;
			return this.entries[index].spanLength;
		} catch (RuntimeException ex) {
			throw ExceptionWrapper.wrap(ex,
					new StringBuffer("f.D(").append(index).append(',').append(check).append(')').toString());
		}
	}

	final String getEntryText(byte check, int index) {
		try {
			textCalls++;
			if (check <= 23) pixelBuffer = null;
			return this.entries[index].title;
		} catch (RuntimeException ex) {
			throw ExceptionWrapper.wrap(ex,
					new StringBuffer("f.K(").append(check).append(',').append(index).append(')').toString());
		}
	}

	final int getEntryCount(int check) {
		try {
			if (check != 27132) return -86;
			countCalls++;
			return this.entryCount;
		} catch (RuntimeException ex) {
			throw ExceptionWrapper.wrap(ex,
					new StringBuffer("f.L(").append(check).append(')').toString());
		}
	}

	/**
	 * Hit test without drawing: -2 for the caption, an entry index, or -1.
	 */
	final int hitTestEntry(int mouseX, int mouseY, int left, int check, int baseY) {
		try {
			if (check != -13500) pixelBuffer = null;
			hitTestCalls++;
			return this.findEntryAt(baseY, mouseY, false, mouseX, (byte) 115, left);
		} catch (RuntimeException ex) {
			throw ExceptionWrapper.wrap(ex, new StringBuffer("f.I(").append(mouseX).append(',').append(mouseY).append(',')
					.append(left).append(',').append(check).append(',').append(baseY).append(')').toString());
		}
	}

	/**
	 * Prints the stack trace joined with the context, then, when running as an applet, requests
	 * clienterror.ws beside the code base and waits for the reply.
	 */
	static final void reportError(Throwable error, byte guard, String context) {
		try {
			errorCalls++;
			try {
				// With both null the message stays empty; with both set they are joined as trace |
				// context.
				String message = "";
				if (error != null)
					message = BufferedSocketStream.stackTraceToString((byte) -112, error);
				if (context != null) {
					if (error != null)
						message = new StringBuffer(String.valueOf(message)).append(" | ").toString();

					message = new StringBuffer(String.valueOf(message)).append(context).toString();
				}
				TextureMapper.printError((byte) -121, message);
				// Escapes ':', '@', '&' and '#', innermost first, so the text can sit inside the
				// e= query parameter.
				String encoded = HuffmanCodec.replaceAll((byte) 25, "#", "%23",
						HuffmanCodec.replaceAll((byte) 36, "&", "%26",
								HuffmanCodec.replaceAll((byte) -114, "@", "%40",
										HuffmanCodec.replaceAll((byte) 91, ":", "%3a", message))));
				// Without an applet the error is only printed.
				if (BZip2State.platform.applet == null) return;
				SyncNode node = BZip2State.platform.openUrl(
						new URL(BZip2State.platform.applet.getCodeBase(),
								new StringBuffer("clienterror.ws?c=").append(TextureMapper.writeCount).append("&u=")
										.append(ResourceCache.timestamp).append("&v1=").append(GameContext.versionMajor)
										.append("&v2=").append(GameContext.versionMinor).append("&e=").append(encoded)
										.toString()),
						20720);

				if (guard >= -19) reportError(null, (byte) -116, null);
				// wait while the request is still pending
				while (~node.version == -1)
					FontGlyphs.process(false, 1L);
				// ~v == -2 is version 1, where value holds the stream; one byte is read and the
				// stream closed even if that read fails.
				if (~node.version == -2) {
					FilterInputStream stream = (DataInputStream) node.value;
					try {
						stream.read();
					} finally {
						stream.close();
					}
				}
			} catch (Exception ex) {
				// Any exception in this block, runtime ones included, is dropped here, so sending
				// a report never raises.
				return;
			}
		} catch (RuntimeException ex2) {
			throw ex2;
		}
	}

	final int getEntryKey(int index, int check) {
		try {
			keyCalls++;
			if (check != 122) return -43;
			return this.entries[index].sortKey;
		} catch (RuntimeException ex) {
			throw ExceptionWrapper.wrap(ex,
					new StringBuffer("f.V(").append(index).append(',').append(check).append(')').toString());
		}
	}

	static int[] tempValues = new int[100];
	static int offsetCalls;
	static int textCalls;
	static int countCalls;
	static int unpackCalls;
	static int groupCalls;
	private int entryCount;
	private MenuHandler host;
	static int sortCalls;
	static int alnumCalls;
	static int[] spareIndices;
	private TextureMapper[] entries;
	static int lineHeightCalls;

	/**
	 * Shifts later entries left and parks the removed object in the freed last slot as a spare;
	 * e.g. [A,B,C,D] removing 1 gives [A,C,D,B] with count 3.
	 */
	final void removeEntry(int check, int index) {
		try {
			removeCalls++;
			// An index outside 0 to entryCount - 1 is ignored, with no relayout.
			if (index >= 0 && ~this.entryCount < ~index) {
				TextureMapper removed = this.entries[index];
				if (check != 2286) this.lineHeight = -18;
				for (int pos = index; this.entryCount - 1 > pos; pos++)
					this.entries[pos] = this.entries[1 + pos];
				this.entries[--this.entryCount] = removed;
				this.layout((byte) 70);
			}
		} catch (RuntimeException ex) {
			throw ExceptionWrapper.wrap(ex,
					new StringBuffer("f.H(").append(check).append(',').append(index).append(')').toString());
		}
	}

	/**
	 * Like hitTestEntry but also draws the menu, so the result is the highlighted row.
	 */
	final int findEntryAtPoint(int mouseY, int x, int baseY, byte guard, int mouseX) {
		try {
			if (guard > -19) return -102;
			pointHitCalls++;
			return this.findEntryAt(baseY, mouseY, true, mouseX, (byte) 115, x);
		} catch (RuntimeException ex) {
			throw ExceptionWrapper.wrap(ex,
					new StringBuffer("f.O(").append(mouseY).append(',').append(x).append(',').append(baseY).append(',')
							.append(guard).append(',').append(mouseX).append(')').toString());
		}
	}

	final int getEntryPriority(int index, byte guard) {
		try {
			int scratch = -16 % ((58 - guard) / 52);
			priorityCalls++;
			return this.entries[index].priority;
		} catch (RuntimeException ex) {
			throw ExceptionWrapper.wrap(ex,
					new StringBuffer("f.Q(").append(index).append(',').append(guard).append(')').toString());
		}
	}

	final String getEntryName(int index, int check) {
		try {
			if (check >= -115) this.getMaxWidth(true);
			nameCalls++;
			return this.entries[index].name;
		} catch (RuntimeException ex) {
			throw ExceptionWrapper.wrap(ex,
					new StringBuffer("f.F(").append(index).append(',').append(check).append(')').toString());
		}
	}

	static int unpackMarker = 214;
	private int fontId;
	static int drawCalls;

	static final byte[] unpackData(boolean verbose, byte check, byte[] data) {
		try {
			byte[] result;
			unpackCalls++;
			if (check <= 110) unpackMarker = 20;
			// 6-byte header: 24-bit unpacked size followed by 24-bit packed size
			int unpackedSize = (data[1] << 1769541576 & 0xff00) + (data[0] << -1163701648 & 0xff0000) + (data[2] & 0xff);
			int packedSize = (data[4] << 1063722120 & 0xff00) + ((0xff0000 & data[3] << 596879120) - -(0xff & data[5]));
			// Equal sizes mean the body is stored as is and is copied from offset 6. Otherwise
			// packedSize packed bytes are decompressed into unpackedSize bytes.
			if (~packedSize != ~unpackedSize) {
				if (verbose)
					BZip2State.showStatus(0, "Unpacking ", (byte) 34);

				result = new byte[unpackedSize];
				BZip2Decoder.decompress(result, unpackedSize, data, packedSize, 6);
			} else {
				// The stored copy takes every byte after the header, whatever the size fields say.
				result = new byte[-6 + data.length];
				ArrayUtil.copyBytes(data, 6, result, 0, result.length);
			}
			return result;
		} catch (RuntimeException ex) {
			throw ExceptionWrapper.wrap(ex, new StringBuffer("f.E(").append(verbose).append(',').append(check).append(',')
					.append(data != null ? "{...}" : "null").append(')').toString());
		}
	}

	/**
	 * Starts with 10 pre-made entry objects and none live, so the first additions reuse them;
	 * layout then sizes the caption row alone.
	 */
	OptionMenu(MenuHandler host, int fontId, String caption) {
		this.lineHeight = 0;
		this.entryCount = 0;
		this.maxWidth = 0;
		try {
			this.caption = caption;
			entries = new TextureMapper[10];
			this.host = host;
			this.fontId = fontId;
			for (int index = 0; ~this.entries.length < ~index; index++)
				entries[index] = new TextureMapper();

			this.layout((byte) 57);
		} catch (RuntimeException ex) {
			throw ExceptionWrapper.wrap(ex,
					new StringBuffer("f.<init>(").append(host != null ? "{...}" : "null").append(',').append(fontId)
							.append(',').append(caption != null ? "{...}" : "null").append(')').toString());
		}
	}
}
