/*
 * Keeps a fixed-size table of UI widgets in parallel per-slot arrays, addressed by the slot number
 * each add method returns, and draws and hit-tests them once per frame. setMousePosition stores
 * the mouse and fires click areas, checkboxes and held-button areas. updateAll then walks the
 * visible slots and dispatches on widgetType to the private draw methods, which also react to the
 * stored click, and finally clears lastClick. Callers read the outcome through isClicked, getLabel
 * and getHoveredOption, while keyPressed edits the focused text field. Static helpers for
 * character filtering, resource reading, colour packing and a textured scanline blitter share the
 * class.
 */
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

/**
 * Immediate-mode widget panel: widgets are registered by type code, then drawn and
 * hit-tested against the last mouse state on every frame.
 */
final class WidgetList {
	/**
	 * Every static field named after a method plus Count is incremented by calls to that method;
	 * nothing in this class reads them.
	 */
	static int setOptionTextCount;
	static int drawLabelCount;
	private int frameMiddle;
	/**
	 * Per-slot visibility, set true by every add method. updateAll draws only visible slots, and
	 * setMousePosition, isClicked and keyPressed ignore hidden ones.
	 */
	private boolean[] visibleFlags;
	private boolean[] maskedFlags;
	private int mouseX = 0;
	private boolean highlightSelection = true;
	/**
	 * Per-slot size. For option and select lists it is the capacity of optionLabels, which
	 * addOptionText uses to drop old entries. For an editable field it is the maximum text length
	 * that keyPressed allows.
	 */
	private int[] sizeLimit;
	static int isClickedCount;
	static int drawSpriteWidgetCount;
	/**
	 * Chooses the base text colour per slot: white (16777215) when set, black otherwise. The hover
	 * and selection colours in the list draws are picked to contrast with it.
	 */
	private boolean[] whiteTextFlags;
	static int addCentredLabelCount;
	/**
	 * Per-slot font number for text widgets, or the sprite index for type 12 sprites, as passed to
	 * the renderer.
	 */
	private int[] widgetParam;
	private int panelShadow;
	static int drawVerticalOptionsCount;
	/**
	 * Counts consecutive setMousePosition calls with the button held, drops to zero on release,
	 * and drives the repeat firing of type 15 areas.
	 */
	private int pressCount;
	static int setOptionIndexCount;
	static int addOptionListCount;
	static int readFileCount;
	static int clearOptionCountsCount;
	/**
	 * Number of filled entries in optionLabels for a list slot. The draw methods show only rows
	 * below it, so clearOptionCounts empties a list without touching the array.
	 */
	int[] optionCount;
	private int[] widgetWidth;
	private int mouseY;
	static int addFrameCount;
	private int[] widgetHeight;
	static String[] hints = {"Please enter the number of items to withdraw", "and press enter"};
	/**
	 * Per-slot label arrays for lists. addOptionList and addSelectList allocate them with
	 * sizeLimit entries; the other add methods leave them unset.
	 */
	private String[][] optionLabels;
	static int keyPressedCount;
	static int blitRowCount;
	static int getLabelCount;
	static int drawSelectListCount;
	static int addSpriteCount;
	static int drawTextCount;
	static int drawFrameCount;
	private int frameInner;
	static int addPanelCount;
	/**
	 * Next free slot; the slots below it are in use. The add methods write at this slot and return
	 * it through widgetCount++, and nothing here lowers it, so total capacity is the constructor's
	 * size.
	 */
	private int widgetCount;
	static int setMousePositionCount;
	static int normalizeCharCount;
	static int drawPanelCount;
	static int getHoveredOptionCount;
	private int panelBackgroundDark;
	static int addEditableLeftCount;
	/**
	 * True while the user drags a list's scrollbar thumb. While it is set, the drag keeps tracking
	 * when the mouse strays up to 12 px either side of the bar. A frame with the button up or the
	 * mouse off the bar clears it.
	 */
	private boolean[] dragged;
	static int rgbCount;
	static int resetListViewCount;
	private int borderDark;
	static int drawCheckboxCount;
	/**
	 * Click code kept from setMousePosition until updateAll resets it to 0 after drawing every
	 * slot. The draw methods of that frame therefore all see a click of 1, and only in that frame.
	 */
	private int lastClick = 0;
	/**
	 * Row under the mouse in each select list. It is recomputed on every drawSelectList, holds -1
	 * when no row is hovered, and is read by getHoveredOption.
	 */
	private int[] hoveredRow;
	/**
	 * First visible row of each list. addOptionText may store 999999 to mean scroll to the end;
	 * the next draw clamps it to count minus visible rows.
	 */
	int[] scrollOffset;
	static int addClickAreaCount;
	static int addOptionTextCount;
	private String[] labels;
	/**
	 * Per-slot choice: 0 or 1 for checkboxes, the clicked option or row for lists, and -1 for no
	 * selection in a new select list.
	 */
	private int[] selectedOption;
	static int updateAllCount;
	static int drawHorizontalOptionsCount;
	static int isAlphaOrSymbolCount;
	static int drawLineCount;
	static int hideCount;
	private int panelBackground;
	/**
	 * Pending event flag per slot. Clicks, list selections and the enter key raise it, and
	 * isClicked clears it when it reports it.
	 */
	private boolean[] changed;
	private int borderLight;
	private int[] widgetY;
	static int drawScrollbarCount;
	static int addSelectListCount;
	/**
	 * Held-button state from setMousePosition. The list scrollbars react only while it is 1, so
	 * the arrow buttons step once per frame for as long as the button is held.
	 */
	private int mouseState;
	static int drawOptionListCount;
	private int panelHighlight;
	static int packColorCount;
	private int borderDarkInner;
	/**
	 * Slot of the text field that receives keyPressed input, or -1 for none. A click inside an
	 * editable field during drawEditable moves focus there.
	 */
	private int focusedIndex;
	static int addEditableCount;
	static int setLabelCount;
	static String[] textPool = new String[100];
	static int setFocusCount;
	private int[] widgetX;
	/**
	 * Per-slot type code that updateAll dispatches on, for example 2 panel, 4 option list, 5 and 6
	 * text fields, 9 select list, 10 click area, 14 checkbox and 15 repeating click area.
	 */
	private int[] widgetType;
	private int borderLightInner;
	static int readResourceCount;
	static int setVisibleCount;
	private int buttonFace;
	private Widget widgetRenderer;
	private int buttonBorder;
	static int drawEditableCount;

	/**
	 * Builds a palette colour. Green and red are scaled by static factors over 114, blue by a
	 * factor over 176, and packColor packs the results as red, green, blue from high byte to low.
	 * check must be 114, as every constructor call passes; otherwise -17 comes back.
	 */
	private final int rgb(int green, int check, int red, int blue) {
		try {
			rgbCount++;
			if (check != 114) {
				return -17;
			}
			return packColor(green * ImageFeed.greenScale / 114, TextureMapper.blueScale * blue / 176, -1824011736,
					red * MenuHandler.redScale / 114);
		} catch (RuntimeException e) {
			// Every method here catches RuntimeException and rethrows it through
			// ExceptionWrapper.wrap with a tag and its argument values. Arrays and strings appear
			// in that text only as null or {...}.
			throw ExceptionWrapper.wrap(e,
					new StringBuffer("fb.T(").append(green).append(',').append(check).append(',').append(red)
							.append(',').append(blue).append(')').toString());
		}
	}

	/**
	 * Draws a type 11 frame. First comes a translucent backdrop, then three nested boxes inset by
	 * 0, 1 and 2 pixels in buttonBorder, frameMiddle and frameInner, then a sprite on each corner.
	 */
	private final void drawFrame(int x, int cornerIndex, int width, int height, int y) {
		try {
			widgetRenderer.drawBoxAlpha(x, 0, width, y, 1, height);
			drawFrameCount++;
			widgetRenderer.drawBox(y, height, width, buttonBorder, (byte) 127, x);
			widgetRenderer.drawBox(y + 1, height - 2, width - 2, frameMiddle, (byte) 110, x + 1);
			widgetRenderer.drawBox(y + 2, height - 4, -4 + width, frameInner, (byte) 114, x + 2);
			// corner sprites
			widgetRenderer.drawSprite(y, cornerIndex ^ 0xffffffb4, CryptoConstants.spriteBase + cornerIndex, x);
			widgetRenderer.drawSprite(y, -60, CryptoConstants.spriteBase + 3, -7 + (width + x));
			widgetRenderer.drawSprite(-7 + y + height, -55, CryptoConstants.spriteBase + 4, x);
			widgetRenderer.drawSprite(-7 + height + y, -95, 5 + CryptoConstants.spriteBase, width + x - 7);
			return;
		} catch (RuntimeException e) {
			throw ExceptionWrapper.wrap(e,
					new StringBuffer("fb.J(").append(x).append(',').append(cornerIndex).append(',').append(width)
							.append(',').append(height).append(',').append(y).append(')').toString());
		}
	}

	/**
	 * Draws a type 14 checkbox with a light top-left and dark bottom-right outline, plus a cross
	 * when it is checked. It only reads the state; setMousePosition does the toggling.
	 */
	private final void drawCheckbox(int y, int x, int index, int height, int width, int key) {
		int flag = client.controlFlag;
		try {
			drawCheckboxCount++;
			widgetRenderer.drawBoxAlpha(x, 16777215, width, y, 1, height);
			widgetRenderer.drawLineHoriz(borderLight, width, y, x, 99);
			widgetRenderer.drawLineVert(height, borderLight, y, x, -3945);
			int ignored = -49 / ((-34 - key) / 40);
			widgetRenderer.drawLineHoriz(borderDark, width, height + y - 1, x, 103);
			widgetRenderer.drawLineVert(height, borderDark, y, -1 + width + x, -3945);
			// State 1 means checked. setMousePosition flips it between 0 and 1, and setOptionIndex
			// can set it directly.
			if (selectedOption[index] == 1) {
				int step = 0;
				int check;
				if (flag != 0) {
					check = 0;
				} else {
					check = 1;
				}
				for (;;) {
					if (check != 0) {
						// One pass per row: step s plots (x+s, y+s) and (x+width-1-s, y+s). A 10
						// by 10 box therefore gets both diagonals, corner to corner, in ten rows.
						if (step >= height) {
							return;
						}
						check = 0;
					} else {
						// the two diagonals of the tick cross
						widgetRenderer.drawLineHoriz(0, 1, y + step, step + x, 113);
						widgetRenderer.drawLineHoriz(0, 1, y + step, -1 + (x + width) - step, 101);
						step++;
						check = 1;
					}
				}
			}
			return;
		} catch (RuntimeException e) {
			throw ExceptionWrapper.wrap(e,
					new StringBuffer("fb.FA(").append(y).append(',').append(x).append(',').append(index).append(',')
							.append(height).append(',').append(width).append(',').append(key).append(')').toString());
		}
	}

	/**
	 * Folds a character for comparison. Space, no-break space, underscore and hyphen become '_',
	 * while brackets and '#' pass unchanged. Accented Latin vowels and ç, ñ, ÿ fold to their plain
	 * lowercase letter, ß takes its own branch, and any other character is lowercased.
	 */
	static final char normalizeChar(byte key, char c) {
		try {
			normalizeCharCount++;
			if (key != 99) {
				hints = null;
			}
			char ch = c;
			if (ch != ' ' && ch != '\u00a0' && ch != '_' && ch != '-') {
				if (ch == '[' || ch == ']' || ch == '#') {
					return c;
				}
				if (ch == '\u00e0' || ch == '\u00e1' || ch == '\u00e2' || ch == '\u00e4' || ch == '\u00e3'
						|| ch == '\u00c0' || ch == '\u00c1' || ch == '\u00c2' || ch == '\u00c4' || ch == '\u00c3') {
					return 'a';
				}
				if (ch == '\u00e8' || ch == '\u00e9' || ch == '\u00ea' || ch == '\u00eb' || ch == '\u00c8'
						|| ch == '\u00c9' || ch == '\u00ca' || ch == '\u00cb') {
					return 'e';
				}
				if (ch == '\u00ed' || ch == '\u00ee' || ch == '\u00ef' || ch == '\u00cd' || ch == '\u00ce'
						|| ch == '\u00cf') {
					return 'i';
				}
				if (ch == '\u00f2' || ch == '\u00f3' || ch == '\u00f4' || ch == '\u00f6' || ch == '\u00f5'
						|| ch == '\u00d2' || ch == '\u00d3' || ch == '\u00d4' || ch == '\u00d6' || ch == '\u00d5') {
					return 'o';
				}
				if (ch == '\u00f9' || ch == '\u00fa' || ch == '\u00fb' || ch == '\u00fc' || ch == '\u00d9'
						|| ch == '\u00da' || ch == '\u00db' || ch == '\u00dc') {
					return 'u';
				}
				if (ch == '\u00e7' || ch == '\u00c7') {
					return 'c';
				}
				if (ch == '\u00ff' || ch == '\u0178') {
					return 'y';
				}
				if (ch == '\u00f1' || ch == '\u00d1') {
					return 'n';
				}
				if (ch != '\u00df') {
					return Character.toLowerCase(c);
				}
				if (client.controlFlag == 0) {
					return 'b';
				}
			}
			return '_';
		} catch (RuntimeException e) {
			throw ExceptionWrapper.wrap(e, new StringBuffer("fb.B(").append(key).append(',').append(c).append(')').toString());
		}
	}

	/**
	 * Draws a type 4 scrolling text list. It clamps the scroll, draws and services the scrollbar
	 * when the rows overflow, then prints rows from the scroll position until the list or the box
	 * runs out. Rows are not clickable; only the scrollbar responds to the mouse.
	 */
	private final void drawOptionList(int font, int y, int scroll, int width, int index, int x, int height, int count,
			String[] lines, int key) {
		int flag = client.controlFlag;
		try {
			drawOptionListCount++;
			// With height 100 and text height 12 this gives 8 whole rows. The leftover height is
			// used below to centre the rows vertically.
			int visibleRows = height / widgetRenderer.textHeight(false, font);
			// Clamps scroll into 0..count-visibleRows, which also turns the 999999 stored by
			// addOptionText into the last page, e.g. 12 for 20 rows with 8 visible. When count is
			// below visibleRows the first test makes scroll negative and the second brings it back
			// to 0.
			if (count - visibleRows < scroll) {
				scroll = count - visibleRows;
			}
			if (scroll < 0) {
				scroll = 0;
			}
			scrollOffset[index] = scroll;
			if (visibleRows < count) {
				int barX = width + (x - 12);
				// The track is the height minus 27 px, which leaves room for the two 12 px arrow
				// boxes and their separator lines. The thumb gets the visible share of the track,
				// at least 6 px: height 100 with 8 of 20 rows visible gives 73*8/20 = 29.
				int thumbHeight = (height - 27) * visibleRows / count;
				if (thumbHeight < 6) {
					thumbHeight = 6;
				}
				int thumbOffset = (-thumbHeight + height - 27) * scroll / (-visibleRows + count);
				// clicks on the arrow buttons
				if (mouseState == 1 && mouseX >= barX && mouseX <= 12 + barX) {
					// The top 12 px of the bar act as the up arrow, stepping one row per frame
					// while held.
					if (mouseY > y && 12 + y > mouseY && scroll > 0) {
						scroll--;
					}
					// The bottom 12 px act as the down arrow, stepping only while rows remain
					// below the view.
					if (-12 + height + y < mouseY && mouseY < height + y && count - visibleRows > scroll) {
						scroll++;
					}
					scrollOffset[index] = scroll;
				}
				// dragging the thumb
				if (mouseState == 1 && (mouseX >= barX && mouseX <= barX + 12
						|| mouseX >= barX - 12 && 24 + barX >= mouseX && dragged[index])) {
					if (mouseY > 12 + y && mouseY < y + height - 12) {
						dragged[index] = true;
						// Maps the mouse to a row so the thumb centres under it. Example: y 0,
						// height 100, 20 rows, thumb 29 and mouseY 50 give 20*(50-26)/76 = 6,
						// which is then clamped to 0..12.
						scroll = count * (mouseY - (y + 12 + thumbHeight / 2)) / (height - 24);
						if (count - visibleRows < scroll) {
							scroll = count - visibleRows;
						}
						if (scroll < 0) {
							scroll = 0;
						}
						scrollOffset[index] = scroll;
						if (flag != 0) {
							dragged[index] = false;
						}
					}
				} else {
					dragged[index] = false;
				}
				// The thumb offset inside the track uses the updated scroll. With the numbers
				// above it is (73-29)*6/12 = 22 px below the top of the track.
				drawScrollbar((-thumbHeight - 27 + height) * scroll / (count - visibleRows), y, width, height, x,
						(byte) 53, thumbHeight);
			}
			if (key != -27) {
				panelHighlight = -2;
			}
			// spare is the height left below the last whole row. Half of it pads the top, and the
			// first baseline sits a further 5/6 of a text height down. With height 100 and text
			// height 12, spare is 4, so the first baseline is at y+12.
			int spare = height + -(widgetRenderer.textHeight(false, font) * visibleRows);
			int lineY = y + (widgetRenderer.textHeight(false, font) * 5 / 6 + spare / 2);
			int row = scroll;
			int check;
			if (flag != 0) {
				check = 0;
			} else {
				check = 1;
			}
			for (;;) {
				if (check != 0) {
					if (row >= count) {
						return;
					}
					check = 0;
				} else {
					drawText(font, lineY, x + 2, index, lines[row], 15086);
					// Rows advance by the text height minus TextSettings.lineGap. Drawing stops as
					// soon as the next baseline reaches the bottom of the box.
					lineY += widgetRenderer.textHeight(false, font) + -TextSettings.lineGap;
					if (y + height <= lineY) {
						return;
					}
					row++;
					check = 1;
				}
			}
		} catch (RuntimeException e) {
			throw ExceptionWrapper.wrap(e,
					new StringBuffer("fb.QA(").append(font).append(',').append(y).append(',').append(scroll)
							.append(',').append(width).append(',').append(index).append(',').append(x).append(',')
							.append(height).append(',').append(count).append(',')
							.append(lines != null ? "{...}" : "null").append(',').append(key).append(')').toString());
		}
	}

	/**
	 * Replaces the text of a label or editable-field slot. key must be 21328, or nothing changes.
	 */
	final void setLabel(int index, int key, String text) {
		try {
			setLabelCount++;
			if (key != 21328) {
				return;
			}
			labels[index] = text;
			return;
		} catch (RuntimeException e) {
			throw ExceptionWrapper.wrap(e,
					new StringBuffer("fb.IA(").append(index).append(',').append(key).append(',')
							.append(text != null ? "{...}" : "null").append(')').toString());
		}
	}

	/**
	 * Type 9 selectable list. It has the same scrollbar as drawOptionList, but rows step by the
	 * full text height. The hovered row goes to hoveredRow, and a click selects it and sets
	 * changed.
	 */
	private final void drawSelectList(int height, int count, String[] lines, int x, int font, int y, int width, int key,
			int scroll, int index) {
		int flag = client.controlFlag;
		try {
			drawSelectListCount++;
			int visibleRows = height / widgetRenderer.textHeight(false, font);
			scrollbar: {
				// Short lists get no scrollbar and are pinned to the top by storing 0 in
				// scrollOffset.
				if (count <= visibleRows) {
					scrollOffset[index] = 0;
					scroll = 0;
					if (flag == 0) {
						break scrollbar;
					}
				}
				int barX = width + x - 12;
				int thumbHeight = visibleRows * (height - 27) / count;
				if (thumbHeight < 6) {
					thumbHeight = 6;
				}
				int thumbOffset = (-thumbHeight + (-27 + height)) * scroll / (count - visibleRows);
				// clicks on the arrow buttons
				if (mouseState == 1 && mouseX >= barX && mouseX <= 12 + barX) {
					if (y < mouseY && 12 + y > mouseY && scroll > 0) {
						scroll--;
					}
					if (mouseY > -12 + (height + y) && mouseY < y + height && -visibleRows + count > scroll) {
						scroll++;
					}
					scrollOffset[index] = scroll;
				}
				// dragging the thumb
				if (mouseState == 1 && (mouseX >= barX && mouseX <= 12 + barX
						|| mouseX >= -12 + barX && 24 + barX >= mouseX && dragged[index])) {
					if (mouseY > y + 12 && -12 + height + y > mouseY) {
						dragged[index] = true;
						// Uses the same mapping as drawOptionList: the mouse row minus half the
						// thumb, scaled from the track (24 px shorter than the box) to the row
						// count, then clamped.
						scroll = (-(thumbHeight / 2) + (-12 + -y + mouseY)) * count / (-24 + height);
						if (scroll < 0) {
							scroll = 0;
						}
						if (-visibleRows + count < scroll) {
							scroll = count + -visibleRows;
						}
						scrollOffset[index] = scroll;
						if (flag != 0) {
							dragged[index] = false;
						}
					}
				} else {
					dragged[index] = false;
				}
				drawScrollbar((-thumbHeight - 27 + height) * scroll / (count - visibleRows), y, width, height, x,
						(byte) 57, thumbHeight);
			}
			if (key != 0) {
				return;
			}
			// Cleared before the rows are tested, so a mouse outside every row leaves -1 for
			// getHoveredOption.
			hoveredRow[index] = -1;
			// Baseline of the first row, centred the same way as in drawOptionList. Unlike there,
			// later rows step by the full text height.
			int lineY = (-(visibleRows * widgetRenderer.textHeight(false, font)) + height) / 2
					+ widgetRenderer.textHeight(false, font) * 5 / 6 + y;
			int row = scroll;
			int check;
			if (flag != 0) {
				check = 0;
			} else {
				check = 1;
			}
			for (;;) {
				if (check != 0) {
					if (count <= row) {
						return;
					}
					check = 0;
				} else {
					int color;
					if (whiteTextFlags[index]) {
						color = 16777215;
						if (flag != 0) {
							color = 0;
						}
					} else {
						color = 0;
					}
					// The hit box spans the row's text width starting at x+2. Vertically it is the
					// band from one text height above the baseline down to the baseline, tested
					// against mouseY-2.
					if (2 + x <= mouseX && mouseX <= widgetRenderer.textWidth(font, lines[row], (byte) 28) + (2 + x)
							&& lineY >= -2 + mouseY
							&& -2 + mouseY > -widgetRenderer.textHeight(false, font) + lineY) {
						if (!whiteTextFlags[index]) {
							color = 16777215;
							if (flag != 0) {
								color = 8421504;
							}
						} else {
							color = 8421504;
						}
						hoveredRow[index] = row;
						// A click over a row selects it and raises changed, so isClicked reports
						// the pick once.
						if (lastClick == 1) {
							selectedOption[index] = row;
							changed[index] = true;
						}
					}
					// The selected row is drawn red (0xFF0000) only while highlightSelection is set.
					// Otherwise it keeps the normal or hover colour.
					if (row == selectedOption[index] && highlightSelection) {
						color = 16711680;
					}
					widgetRenderer.drawString(lineY, -122, color, 2 + x, lines[row], font);
					lineY += widgetRenderer.textHeight(false, font);
					if (lineY >= y + height) {
						return;
					}
					row++;
					check = 1;
				}
			}
		} catch (RuntimeException e) {
			throw ExceptionWrapper.wrap(e,
					new StringBuffer("fb.TA(").append(height).append(',').append(count).append(',')
							.append(lines != null ? "{...}" : "null").append(',').append(x).append(',').append(font)
							.append(',').append(y).append(',').append(width).append(',').append(key).append(',')
							.append(scroll).append(',').append(index).append(')').toString());
		}
	}

	/**
	 * Registers a type 11 frame centred on (x, y). The stored top-left is x-width/2, y-height/2,
	 * so x 200 with width 100 gives 150. Returns the slot.
	 */
	final int addFrame(int y, byte key, int width, int x, int height) {
		try {
			addFrameCount++;
			widgetType[widgetCount] = 11;
			visibleFlags[widgetCount] = true;
			changed[widgetCount] = false;
			widgetX[widgetCount] = -(width / 2) + x;
			widgetY[widgetCount] = -(height / 2) + y;
			widgetWidth[widgetCount] = width;
			if (key > -117) {
				return 35;
			}
			widgetHeight[widgetCount] = height;
			return widgetCount++;
		} catch (RuntimeException e) {
			throw ExceptionWrapper.wrap(e,
					new StringBuffer("fb.H(").append(y).append(',').append(key).append(',').append(width).append(',')
							.append(x).append(',').append(height).append(')').toString());
		}
	}

	/**
	 * Looks up a named entry in data through ResourceCache.lookupEntry, passing size along, and
	 * returns whatever that call returns.
	 */
	static final byte[] readResource(byte[] data, int key, int size, String name) {
		try {
			readResourceCount++;
			if (key < 106) {
				readResource(null, 52, -54, null);
			}
			return ResourceCache.lookupEntry(data, true, size, null, name);
		} catch (RuntimeException e) {
			throw ExceptionWrapper.wrap(e,
					new StringBuffer("fb.O(").append(data != null ? "{...}" : "null").append(',').append(key)
							.append(',').append(size).append(',').append(name != null ? "{...}" : "null").append(')')
							.toString());
		}
	}

	private final void drawScrollbar(int thumbOffset, int y, int width, int height, int x, byte key, int thumbHeight) {
		try {
			drawScrollbarCount++;
			int barX = -12 + width + x;
			widgetRenderer.drawBox(y, height, 12, 0, (byte) 122, barX);
			widgetRenderer.drawSprite(1 + y, -62, CryptoConstants.spriteBase, 1 + barX);
			widgetRenderer.drawSprite(-12 + height + y, -31, 1 - -CryptoConstants.spriteBase, 1 + barX);
			widgetRenderer.drawLineHoriz(0, 12, 13 + y, barX, 115);
			widgetRenderer.drawLineHoriz(0, 12, height + y - 13, barX, 119);
			widgetRenderer.drawGradient(-27 + height, panelBackgroundDark, barX - -1, panelBackground, 11, (byte) -63,
					14 + y);
			// The thumb body is a translucent box 7 px wide, edged by a panelHighlight line on its
			// left and a buttonFace line on its right.
			widgetRenderer.drawBoxAlpha(3 + barX, panelShadow, 7, thumbOffset + (y - -14), 1, thumbHeight);
			widgetRenderer.drawLineVert(thumbHeight, panelHighlight, 14 + (y + thumbOffset), barX - -2, -3945);
			widgetRenderer.drawLineVert(thumbHeight, buttonFace, y + (thumbOffset + 14), barX + 2 - -8, -3945);
			if (key >= 21) {
				return;
			}
			changed = null;
			return;
		} catch (RuntimeException e) {
			throw ExceptionWrapper.wrap(e,
					new StringBuffer("fb.SA(").append(thumbOffset).append(',').append(y).append(',').append(width)
							.append(',').append(height).append(',').append(x).append(',').append(key).append(',')
							.append(thumbHeight).append(')').toString());
		}
	}

	/**
	 * Call once per frame before updateAll. click is the press event and buttonState the held
	 * state. A non-zero click is kept in lastClick for the draw pass.
	 */
	final void setMousePosition(int click, int key, int buttonState, int x, int y) {
		int flag = client.controlFlag;
		try {
			int ignored = -121 % ((key - 35) / 34);
			this.mouseState = buttonState;
			setMousePositionCount++;
			this.mouseX = x;
			this.mouseY = y;
			// Only non-zero click codes replace lastClick. A frame with click 0 therefore leaves
			// an earlier click in place for the draw pass until updateAll clears it.
			if (click != 0) {
				lastClick = click;
			}
			if (click == 1) {
				int index = 0;
				int check;
				if (flag != 0) {
					check = 0;
				} else {
					check = 1;
				}
				for (;;) {
					if (check != 0) {
						if (index >= widgetCount) {
							break;
						}
						check = 0;
					} else {
						// Type 10 click areas fire on the press. Edges count as inside, so an area
						// at x 100 with width 20 takes mouseX 100 through 120.
						if (visibleFlags[index] && widgetType[index] == 10 && widgetX[index] <= this.mouseX
								&& this.mouseY >= widgetY[index]
								&& widgetX[index] + widgetWidth[index] >= this.mouseX
								&& widgetY[index] + widgetHeight[index] >= this.mouseY) {
							changed[index] = true;
						}
						// checkbox toggles between 0 and 1
						if (visibleFlags[index] && widgetType[index] == 14 && this.mouseX >= widgetX[index]
								&& this.mouseY >= widgetY[index]
								&& widgetWidth[index] + widgetX[index] >= this.mouseX
								&& this.mouseY <= widgetY[index] + widgetHeight[index]) {
							selectedOption[index] = 1 + -selectedOption[index];
						}
						index++;
						check = 1;
					}
				}
			}
			// pressCount grows by one for each frame the button is held and drops to 0 on release.
			if (buttonState != 1) {
				pressCount = 0;
				if (flag != 0) {
					pressCount++;
				}
			} else {
				pressCount++;
			}
			// type 15 areas also fire repeatedly while the button is held
			if (click == 1 || pressCount > 20) {
				int index = 0;
				int check;
				if (flag != 0) {
					check = 0;
				} else {
					check = 1;
				}
				for (;;) {
					if (check != 0) {
						if (widgetCount <= index) {
							// Each firing pass lowers the count by 5. On the press frame it goes
							// from 1 to -4. If the button stays held it reaches 21 after 25 more
							// frames, fires and drops to 16, and from then on fires every fifth
							// frame.
							pressCount -= 5;
							return;
						}
						check = 0;
					} else {
						if (visibleFlags[index] && widgetType[index] == 15 && widgetX[index] <= this.mouseX
								&& widgetY[index] <= this.mouseY
								&& widgetX[index] + widgetWidth[index] >= this.mouseX
								&& widgetHeight[index] + widgetY[index] >= this.mouseY) {
							changed[index] = true;
						}
						index++;
						check = 1;
					}
				}
			}
			return;
		} catch (RuntimeException e) {
			throw ExceptionWrapper.wrap(e,
					new StringBuffer("fb.E(").append(click).append(',').append(key).append(',').append(buttonState)
							.append(',').append(x).append(',').append(y).append(')').toString());
		}
	}

	/**
	 * Shows or hides a slot without touching its changed flag.
	 */
	final void setVisible(boolean visible, int index) {
		try {
			visibleFlags[index] = visible;
			setVisibleCount++;
			return;
		} catch (RuntimeException e) {
			throw ExceptionWrapper.wrap(e, new StringBuffer("fb.I(").append(visible).append(',').append(index).append(')').toString());
		}
	}

	/**
	 * Registers a type 4 scrolling list with its top-left at (x, y). It starts with an empty label
	 * array of capacity entries and the scroll at the top. Returns the slot.
	 */
	final int addOptionList(int width, boolean whiteText, int capacity, int font, int x, byte key, int height, int y) {
		try {
			addOptionListCount++;
			widgetType[widgetCount] = 4;
			visibleFlags[widgetCount] = true;
			changed[widgetCount] = false;
			widgetX[widgetCount] = x;
			if (key > -4) {
				lastClick = -66;
			}
			widgetY[widgetCount] = y;
			widgetWidth[widgetCount] = width;
			widgetHeight[widgetCount] = height;
			whiteTextFlags[widgetCount] = whiteText;
			widgetParam[widgetCount] = font;
			sizeLimit[widgetCount] = capacity;
			optionCount[widgetCount] = 0;
			scrollOffset[widgetCount] = 0;
			optionLabels[widgetCount] = new String[capacity];
			return widgetCount++;
		} catch (RuntimeException e) {
			throw ExceptionWrapper.wrap(e,
					new StringBuffer("fb.N(").append(width).append(',').append(whiteText).append(',').append(capacity)
							.append(',').append(font).append(',').append(x).append(',').append(key).append(',')
							.append(height).append(',').append(y).append(')').toString());
		}
	}

	/**
	 * Draws a stack of options centred on (x, y), each row centred horizontally, and lets a click
	 * pick one. The first baseline is raised by half the extra rows, so three options with text
	 * height 12 sit at y-12, y and y+12.
	 */
	private final void drawVerticalOptions(String[] options, int font, int x, int key, int y, int index) {
		int flag = client.controlFlag;
		try {
			drawVerticalOptionsCount++;
			int length = options.length;
			int lineY = -(widgetRenderer.textHeight(false, font) * (-1 + length) / 2) + y;
			int option = 0;
			int check;
			if (flag != 0) {
				check = 0;
			} else {
				check = 1;
			}
			for (;;) {
				if (check != 0) {
					if (length <= option) {
						if (key != -8) {
							widgetHeight = null;
							return;
						}
						return;
					}
					check = 0;
				} else {
					int color;
					if (whiteTextFlags[index]) {
						color = 16777215;
						if (flag != 0) {
							color = 0;
						}
					} else {
						color = 0;
					}
					int textWidth = widgetRenderer.textWidth(font, options[option], (byte) 28);
					// The hit box spans the text centred on x, and the band one text height above
					// the baseline, tested against mouseY-2.
					if (-(textWidth / 2) + x <= mouseX && mouseX <= x + textWidth / 2 && lineY >= -2 + mouseY
							&& -2 + mouseY > lineY - widgetRenderer.textHeight(false, font)) {
						if (!whiteTextFlags[index]) {
							color = 16777215;
							if (flag != 0) {
								color = 8421504;
							}
						} else {
							color = 8421504;
						}
						// A click (lastClick 1) over an option selects it and flags the widget
						// for isClicked.
						if (lastClick == 1) {
							selectedOption[index] = option;
							changed[index] = true;
						}
					}
					// The selected option is drawn red, 0xFF0000 on white-text widgets and
					// 0xC00000 otherwise. This overrides any hover colour.
					if (option == selectedOption[index]) {
						if (!whiteTextFlags[index]) {
							color = 12582912;
							if (flag != 0) {
								color = 16711680;
							}
						} else {
							color = 16711680;
						}
					}
					widgetRenderer.drawString(lineY, -126, color, x - textWidth / 2, options[option], font);
					lineY += widgetRenderer.textHeight(false, font);
					option++;
					check = 1;
				}
			}
		} catch (RuntimeException e) {
			throw ExceptionWrapper.wrap(e,
					new StringBuffer("fb.K(").append(options != null ? "{...}" : "null").append(',').append(font)
							.append(',').append(x).append(',').append(key).append(',').append(y).append(',')
							.append(index).append(')').toString());
		}
	}

	/**
	 * Registers a type 9 select list with its top-left at (x, y). It gets capacity label slots, no
	 * rows, no selection (-1) and no hovered row. Returns the slot.
	 */
	final int addSelectList(int height, int font, int y, boolean whiteText, int capacity, byte key, int x,
			int width) {
		try {
			widgetType[widgetCount] = 9;
			addSelectListCount++;
			visibleFlags[widgetCount] = true;
			changed[widgetCount] = false;
			widgetParam[widgetCount] = font;
			whiteTextFlags[widgetCount] = whiteText;
			widgetX[widgetCount] = x;
			widgetY[widgetCount] = y;
			widgetWidth[widgetCount] = width;
			widgetHeight[widgetCount] = height;
			sizeLimit[widgetCount] = capacity;
			optionLabels[widgetCount] = new String[capacity];
			if (key != -15) {
				scrollOffset = null;
			}
			optionCount[widgetCount] = 0;
			scrollOffset[widgetCount] = 0;
			selectedOption[widgetCount] = -1;
			hoveredRow[widgetCount] = -1;
			return widgetCount++;
		} catch (RuntimeException e) {
			throw ExceptionWrapper.wrap(e,
					new StringBuffer("fb.JA(").append(height).append(',').append(font).append(',').append(y)
							.append(',').append(whiteText).append(',').append(capacity).append(',').append(key)
							.append(',').append(x).append(',').append(width).append(')').toString());
		}
	}

	/**
	 * Registers a type 2 panel centred on (x, y). clicked seeds its changed flag, so passing true
	 * makes the next isClicked on it return true.
	 */
	final int addPanel(boolean clicked, int y, int width, int height, int x) {
		try {
			widgetType[widgetCount] = 2;
			addPanelCount++;
			visibleFlags[widgetCount] = true;
			changed[widgetCount] = clicked;
			widgetX[widgetCount] = x + -(width / 2);
			widgetY[widgetCount] = y - height / 2;
			widgetWidth[widgetCount] = width;
			widgetHeight[widgetCount] = height;
			return widgetCount++;
		} catch (RuntimeException e) {
			throw ExceptionWrapper.wrap(e,
					new StringBuffer("fb.OA(").append(clicked).append(',').append(y).append(',').append(width)
							.append(',').append(height).append(',').append(x).append(')').toString());
		}
	}

	/**
	 * Draws a type 3 one-pixel horizontal line in colour 0, starting at (x, y) and spanning width.
	 */
	private final void drawLine(int y, int x, int key, int width) {
		try {
			drawLineCount++;
			widgetRenderer.drawLineHoriz(0, width, y, x, 113);
			if (key == -27) {
				return;
			}
			drawEditable((byte) -4, 18, 80, null, 85, -77, 113, -40);
			return;
		} catch (RuntimeException e) {
			throw ExceptionWrapper.wrap(e,
					new StringBuffer("fb.KA(").append(y).append(',').append(x).append(',').append(key).append(',')
							.append(width).append(')').toString());
		}
	}

	/**
	 * Draws label text with its baseline at y plus the text height divided by divisor. updateAll
	 * passes 3, so a 12 px font puts the baseline at y+4.
	 */
	private final void drawLabel(int x, int font, int divisor, int y, String text, int index) {
		try {
			drawLabelCount++;
			drawText(font, widgetRenderer.textHeight(false, font) / divisor + y, x, index, text, 15086);
			return;
		} catch (RuntimeException e) {
			throw ExceptionWrapper.wrap(e,
					new StringBuffer("fb.C(").append(x).append(',').append(font).append(',').append(divisor)
							.append(',').append(y).append(',').append(text != null ? "{...}" : "null").append(',')
							.append(index).append(')').toString());
		}
	}

	/**
	 * Registers a type 10 invisible click area centred on (x, y). setMousePosition raises its
	 * changed flag when a press lands inside. Returns the slot.
	 */
	final int addClickArea(int x, int width, int key, int y, int height) {
		try {
			if (key != 15365) {
				highlightSelection = false;
			}
			addClickAreaCount++;
			widgetType[widgetCount] = 10;
			visibleFlags[widgetCount] = true;
			changed[widgetCount] = false;
			widgetX[widgetCount] = -(width / 2) + x;
			widgetY[widgetCount] = y + -(height / 2);
			widgetWidth[widgetCount] = width;
			widgetHeight[widgetCount] = height;
			return widgetCount++;
		} catch (RuntimeException e) {
			throw ExceptionWrapper.wrap(e,
					new StringBuffer("fb.F(").append(x).append(',').append(width).append(',').append(key).append(',')
							.append(y).append(',').append(height).append(')').toString());
		}
	}

	/**
	 * Plain a & b; blitRow uses it to mask texture rows.
	 */
	static int bitwiseAnd(int a, int b) {
		try {
			return a & b;
		} catch (RuntimeException e) {
			throw ExceptionWrapper.wrap(e, new StringBuffer("fb.U(").append(a).append(',').append(b).append(')').toString());
		}
	}

	/**
	 * Draws options side by side on one line centred on x, separated by the width of two spaces.
	 * Hover, click and selection work as in drawVerticalOptions.
	 */
	private final void drawHorizontalOptions(int y, int key, String[] options, int font, int x, int index) {
		int flag = client.controlFlag;
		try {
			drawHorizontalOptionsCount++;
			if (key != 16711680) {
				drawHorizontalOptions(15, 99, null, 27, -35, -88);
			}
			// Sums the widths of all options plus one two-space gap between each pair of
			// neighbours, so the line can start at x minus half the total.
			int totalWidth = 0;
			int length = options.length;
			int option = 0;
			int check;
			if (flag != 0) {
				check = 0;
			} else {
				check = 1;
			}
			for (;;) {
				if (check != 0) {
					if (option >= length) {
						break;
					}
					check = 0;
				} else {
					totalWidth += widgetRenderer.textWidth(font, options[option], (byte) 28);
					if (length - 1 > option) {
						totalWidth += widgetRenderer.textWidth(font, "  ", (byte) 28);
					}
					option++;
					check = 1;
				}
			}
			int textX = -(totalWidth / 2) + x;
			// The baseline sits a third of a text height below y, as in drawLabel and
			// drawEditable.
			int textY = widgetRenderer.textHeight(false, font) / 3 + y;
			int row = 0;
			int rowCheck;
			if (flag != 0) {
				rowCheck = 0;
			} else {
				rowCheck = 1;
			}
			for (;;) {
				if (rowCheck != 0) {
					if (length <= row) {
						return;
					}
					rowCheck = 0;
				} else {
					int color;
					if (whiteTextFlags[index]) {
						color = 16777215;
						if (flag != 0) {
							color = 0;
						}
					} else {
						color = 0;
					}
					// Unlike the vertical list, the hover band here is tested against mouseY
					// itself rather than mouseY-2.
					if (mouseX >= textX && mouseX <= widgetRenderer.textWidth(font, options[row], (byte) 28) + textX
							&& textY >= mouseY && mouseY > -widgetRenderer.textHeight(false, font) + textY) {
						if (whiteTextFlags[index]) {
							color = 8421504;
							if (flag != 0) {
								color = 16777215;
							}
						} else {
							color = 16777215;
						}
						if (lastClick == 1) {
							selectedOption[index] = row;
							changed[index] = true;
						}
					}
					if (selectedOption[index] == row) {
						if (whiteTextFlags[index]) {
							color = 16711680;
							if (flag != 0) {
								color = 12582912;
							}
						} else {
							color = 12582912;
						}
					}
					widgetRenderer.drawString(textY, -118, color, textX, options[row], font);
					// Advances past the option and its trailing two spaces, matching the gaps
					// counted into totalWidth.
					textX += widgetRenderer.textWidth(font, options[row] + "  ", (byte) 28);
					row++;
					rowCheck = 1;
				}
			}
		} catch (RuntimeException e) {
			throw ExceptionWrapper.wrap(e,
					new StringBuffer("fb.RA(").append(y).append(',').append(key).append(',')
							.append(options != null ? "{...}" : "null").append(',').append(font).append(',').append(x)
							.append(',').append(index).append(')').toString());
		}
	}

	/**
	 * Sets a slot's selection or checkbox state directly, without raising changed.
	 */
	final void setOptionIndex(int index, int option, int key) {
		try {
			if (key != 2) {
				normalizeChar((byte) -71, '\uffdd');
			}
			selectedOption[index] = option;
			setOptionIndexCount++;
			return;
		} catch (RuntimeException e) {
			throw ExceptionWrapper.wrap(e,
					new StringBuffer("fb.HA(").append(index).append(',').append(option).append(',').append(key)
							.append(')').toString());
		}
	}

	/**
	 * Appends text to a list slot. If the list already holds sizeLimit entries, the oldest is
	 * dropped and the newest takes the last slot.
	 */
	final void addOptionText(byte key, int index, String text, boolean scrollToEnd) {
		int flag = client.controlFlag;
		try {
			addOptionTextCount++;
			int position = optionCount[index]++;
			int ignored = -65 % ((key - 15) / 38);
			if (sizeLimit[index] <= position) {
				// list is full: drop the oldest entry
				position--;
				optionCount[index]--;
				// Example with capacity 3 holding a, b, c and adding d: position falls back to 2,
				// the shift gives b, c, c, and d then overwrites the end, giving b, c, d.
				int i = 0;
				int check;
				if (flag != 0) {
					check = 0;
				} else {
					check = 1;
				}
				for (;;) {
					if (check != 0) {
						if (i >= position) {
							break;
						}
						check = 0;
					} else {
						optionLabels[index][i] = optionLabels[index][1 + i];
						i++;
						check = 1;
					}
				}
			}
			optionLabels[index][position] = text;
			if (!scrollToEnd) {
				return;
			}
			// 999999 means scroll to the end. The list draws clamp it to the last page on the next
			// frame.
			scrollOffset[index] = 999999;
			return;
		} catch (RuntimeException e) {
			throw ExceptionWrapper.wrap(e,
					new StringBuffer("fb.BA(").append(key).append(',').append(index).append(',')
							.append(text != null ? "{...}" : "null").append(',').append(scrollToEnd).append(')')
							.toString());
		}
	}

	/**
	 * Opens the named stream through ResourceCache.openStream and reads up to length bytes into
	 * buffer, starting at offset 0.
	 */
	static final void readFile(String name, byte[] buffer, int length, int key) throws IOException {
		try {
			readFileCount++;
			DataInputStream input = new DataInputStream(ResourceCache.openStream((byte) -58, name));
			if (key != -7794) {
				return;
			}
			try {
				// On a short stream readFully stops with EOFException. The bytes read before that
				// stay in buffer, and the stream is still closed below.
				input.readFully(buffer, 0, length);
			} catch (EOFException endOfStream) {
				// a shorter stream is accepted
			}
			input.close();
			return;
		} catch (RuntimeException e) {
			throw ExceptionWrapper.wrap(e,
					new StringBuffer("fb.VA(").append(name != null ? "{...}" : "null").append(',')
							.append(buffer != null ? "{...}" : "null").append(',').append(length).append(',')
							.append(key).append(')').toString());
		}
	}

	/**
	 * Scrolls a list back to its first row and clears its hovered row. The entries and the
	 * selection are kept.
	 */
	final void resetListView(byte key, int index) {
		try {
			if (key != -74) {
				drawSelectList(113, -107, null, -11, -72, 58, -105, 124, -50, 102);
			}
			scrollOffset[index] = 0;
			resetListViewCount++;
			hoveredRow[index] = -1;
			return;
		} catch (RuntimeException e) {
			throw ExceptionWrapper.wrap(e, new StringBuffer("fb.EA(").append(key).append(',').append(index).append(')').toString());
		}
	}

	/**
	 * Packs the channels as red << 16 plus green << 8 plus blue, because Java uses only the low
	 * five bits of an int shift distance. Example: red 255, green 128, blue 0 gives 0xFF8000. If
	 * check is not the expected constant, 8 is returned.
	 */
	static final int packColor(int green, int blue, int check, int red) {
		try {
			if (check != -1824011736) {
				return 8;
			}
			packColorCount++;
			return blue + ((red << 963628080) + (green << -1824011736));
		} catch (RuntimeException e) {
			throw ExceptionWrapper.wrap(e,
					new StringBuffer("fb.M(").append(green).append(',').append(blue).append(',').append(check)
							.append(',').append(red).append(')').toString());
		}
	}

	/**
	 * Empties a list by setting its entry count to 0. The labels stay in the array and are
	 * overwritten by later adds.
	 */
	final void clearOptionCounts(byte key, int index) {
		try {
			clearOptionCountsCount++;
			optionCount[index] = 0;
			if (key <= -45) {
				return;
			}
			widgetY = null;
			return;
		} catch (RuntimeException e) {
			throw ExceptionWrapper.wrap(e, new StringBuffer("fb.CA(").append(key).append(',').append(index).append(')').toString());
		}
	}

	/**
	 * Draws one perspective-correct textured scanline, 16 pixels per block with the
	 * texture coordinates re-divided by depth at the end of each block.
	 */
	static final void blitRow(int shadeStep, int uNumerator, int texV, byte key, int vNumerator, int length,
			int offset, int depthStep, int shade, int[] texture, int texU, int uNumeratorStep, int depth,
			int vNumeratorStep, int[] pixels) {
		int flag = client.controlFlag;
		try {
			blitRowCount++;
			// A zero or negative length draws nothing.
			if (length <= 0) {
				return;
			}
			int uEnd = 0;
			int vEnd = 0;
			int shift = 0;
			// Start coordinates are the numerator over depth, shifted left by 7 once Java masks
			// the shift distance to five bits. A zero depth keeps the texU and texV that were
			// passed in.
			if (depth != 0) {
				texV = vNumerator / depth << -1352706521;
				texU = uNumerator / depth << -792745849;
			}
			clampStart: {
				// u is clamped to 0..16256, which is column 0 to 127 after the later shift right
				// by 7.
				if (texU < 0) {
					texU = 0;
					if (flag == 0) {
						break clampStart;
					}
				}
				if (texU > 16256) {
					texU = 16256;
				}
			}
			// Steps the numerators and depth by one 16-pixel block and divides again to get the
			// coordinates at the block's end.
			uNumerator += uNumeratorStep;
			depth += depthStep;
			vNumerator += vNumeratorStep;
			if (depth != 0) {
				uEnd = uNumerator / depth << 545564263;
				vEnd = vNumerator / depth << -357055705;
			}
			clampEnd: {
				if (uEnd < 0) {
					uEnd = 0;
					if (flag == 0) {
						break clampEnd;
					}
				}
				if (uEnd > 16256) {
					uEnd = 16256;
				}
			}
			// The per-pixel steps are the block's change shifted right by 4, which divides by 16.
			// Example: texU 0 and uEnd 1600 give uStep 100.
			int vStep = vEnd + -texV >> -230002460;
			int uStep = uEnd + -texU >> 1742048324;
			// Number of whole 16-pixel blocks. The later loop draws the remaining length & 15
			// pixels, so length 37 gives two blocks and a tail of 5.
			int blocks = length >> 966457092;
			int check;
			if (flag != 0) {
				check = 0;
			} else {
				check = 1;
			}
			for (;;) {
				if (check != 0) {
					if (blocks <= 0) {
						break;
					}
					check = 0;
				} else {
					// Each block is drawn as four groups of four pixels. For each group, shade >>
					// 23 is the unsigned right shift applied to every texel. shade & 0x600000 is
					// added into texU, so texU >> 7 also carries an offset of 0, 16384, 32768 or
					// 49152 into texture.
					int firstShift = shade >> 97347863;
					texU += 0x600000 & shade;
					shade += shadeStep;
					// The texel index is column texU >> 7 plus texV & 16256, which keeps texV's
					// row bits as row times 128 and wraps rows at 128.
					pixels[offset++] = texture[(texU >> -1997025209) + bitwiseAnd(16256, texV)] >>> firstShift;
					texV += vStep;
					texU += uStep;
					pixels[offset++] = texture[(texU >> -1751212953) + bitwiseAnd(texV, 16256)] >>> firstShift;
					texV += vStep;
					texU += uStep;
					pixels[offset++] = texture[(texU >> 1920981575) + bitwiseAnd(texV, 16256)] >>> firstShift;
					texV += vStep;
					texU += uStep;
					pixels[offset++] = texture[(texU >> -1756095641) + bitwiseAnd(texV, 16256)] >>> firstShift;
					texV += vStep;
					int secondU = texU + uStep;
					int secondShift = shade >> 2083675895;
					// Keeping only the low 14 bits of u before adding the next group's shade bits
					// stops the previous group's offset from building up.
					texU = (0x3fff & secondU) - -(shade & 0x600000);
					pixels[offset++] = texture[(texU >> 1738595175) + bitwiseAnd(texV, 16256)] >>> secondShift;
					shade += shadeStep;
					texV += vStep;
					texU += uStep;
					pixels[offset++] = texture[(texU >> -783028473) + bitwiseAnd(16256, texV)] >>> secondShift;
					texU += uStep;
					texV += vStep;
					pixels[offset++] = texture[(texU >> 1604411335) + bitwiseAnd(texV, 16256)] >>> secondShift;
					texU += uStep;
					texV += vStep;
					pixels[offset++] = texture[(texU >> -1460147737) + bitwiseAnd(texV, 16256)] >>> secondShift;
					int thirdU = texU + uStep;
					texV += vStep;
					texU = (shade & 0x600000) + (thirdU & 0x3fff);
					int thirdShift = shade >> 1678351351;
					pixels[offset++] = texture[bitwiseAnd(texV, 16256) - -(texU >> -1138295097)] >>> thirdShift;
					shade += shadeStep;
					texV += vStep;
					texU += uStep;
					pixels[offset++] = texture[bitwiseAnd(16256, texV) + (texU >> 1099326151)] >>> thirdShift;
					texU += uStep;
					texV += vStep;
					pixels[offset++] = texture[(texU >> -173072729) + bitwiseAnd(texV, 16256)] >>> thirdShift;
					texV += vStep;
					texU += uStep;
					pixels[offset++] = texture[(texU >> 66451175) + bitwiseAnd(texV, 16256)] >>> thirdShift;
					int fourthU = texU + uStep;
					texV += vStep;
					texU = (0x3fff & fourthU) - -(shade & 0x600000);
					shift = shade >> -1250127593;
					shade += shadeStep;
					pixels[offset++] = texture[(texU >> 1681952999) + bitwiseAnd(16256, texV)] >>> shift;
					texV += vStep;
					texU += uStep;
					pixels[offset++] = texture[bitwiseAnd(texV, 16256) + (texU >> -1826414585)] >>> shift;
					texV += vStep;
					texU += uStep;
					pixels[offset++] = texture[(texU >> -103616953) + bitwiseAnd(texV, 16256)] >>> shift;
					texU += uStep;
					texV += vStep;
					pixels[offset++] = texture[bitwiseAnd(16256, texV) + (texU >> 708415271)] >>> shift;
					// Snaps to the exact end coordinates so rounding in the shifted steps cannot
					// drift across blocks, then divides again to find the next block's end.
					texV = vEnd;
					uNumerator += uNumeratorStep;
					texU = uEnd;
					vNumerator += vNumeratorStep;
					depth += depthStep;
					if (depth != 0) {
						uEnd = uNumerator / depth << 282810183;
						vEnd = vNumerator / depth << 1184420327;
					}
					clampNext: {
						if (uEnd < 0) {
							uEnd = 0;
							if (flag == 0) {
								break clampNext;
							}
						}
						if (uEnd > 16256) {
							uEnd = 16256;
						}
					}
					uStep = -texU + uEnd >> 1499928708;
					vStep = -texV + vEnd >> -943950332;
					blocks--;
					check = 1;
				}
			}
			int ignored = 67 % ((key - -46) / 48);
			int pixel = 0;
			int tailCheck;
			if (flag != 0) {
				tailCheck = 0;
			} else {
				tailCheck = 1;
			}
			for (;;) {
				if (tailCheck != 0) {
					if (pixel >= (0xf & length)) {
						return;
					}
					tailCheck = 0;
				} else {
					// Tail pixels refresh the shade offset and shift every fourth pixel, as within
					// a block.
					if ((pixel & 3) == 0) {
						texU = (shade & 0x600000) + (0x3fff & texU);
						shift = shade >> 1936747799;
						shade += shadeStep;
					}
					pixels[offset++] = texture[bitwiseAnd(texV, 16256) - -(texU >> 380996359)] >>> shift;
					texV += vStep;
					texU += uStep;
					pixel++;
					tailCheck = 1;
				}
			}
		} catch (RuntimeException e) {
			throw ExceptionWrapper.wrap(e,
					new StringBuffer("fb.A(").append(shadeStep).append(',').append(uNumerator).append(',').append(texV)
							.append(',').append(key).append(',').append(vNumerator).append(',').append(length)
							.append(',').append(offset).append(',').append(depthStep).append(',').append(shade)
							.append(',').append(texture != null ? "{...}" : "null").append(',').append(texU)
							.append(',').append(uNumeratorStep).append(',').append(depth).append(',')
							.append(vNumeratorStep).append(',').append(pixels != null ? "{...}" : "null").append(')')
							.toString());
		}
	}

	/**
	 * Draws a type 12 sprite at its stored top-left. It draws only when key is -206, which is what
	 * updateAll passes.
	 */
	private final void drawSpriteWidget(int y, int sprite, int x, int key) {
		try {
			if (key != -206) {
				return;
			}
			widgetRenderer.drawSprite(y, -60, sprite, x);
			drawSpriteWidgetCount++;
			return;
		} catch (RuntimeException e) {
			throw ExceptionWrapper.wrap(e,
					new StringBuffer("fb.DA(").append(y).append(',').append(sprite).append(',').append(x).append(',')
							.append(key).append(')').toString());
		}
	}

	/**
	 * Registers a type 6 centred text field with empty text, masked drawing if requested, and
	 * maxLength as the keyPressed limit. Returns the slot.
	 */
	final int addEditable(int maxLength, int y, boolean masked, int width, boolean whiteText, int height, int key,
			int x, int font) {
		try {
			addEditableCount++;
			widgetType[widgetCount] = 6;
			if (key != 0) {
				drawOptionList(-117, 23, 9, -86, -91, -14, 25, 32, null, 126);
			}
			visibleFlags[widgetCount] = true;
			maskedFlags[widgetCount] = masked;
			changed[widgetCount] = false;
			widgetParam[widgetCount] = font;
			whiteTextFlags[widgetCount] = whiteText;
			widgetX[widgetCount] = x;
			widgetY[widgetCount] = y;
			widgetWidth[widgetCount] = width;
			widgetHeight[widgetCount] = height;
			sizeLimit[widgetCount] = maxLength;
			labels[widgetCount] = "";
			return widgetCount++;
		} catch (RuntimeException e) {
			throw ExceptionWrapper.wrap(e,
					new StringBuffer("fb.L(").append(maxLength).append(',').append(y).append(',').append(masked)
							.append(',').append(width).append(',').append(whiteText).append(',').append(height)
							.append(',').append(key).append(',').append(x).append(',').append(font).append(')')
							.toString());
		}
	}

	/**
	 * Prints text at baseline y in the slot's base colour: white when whiteTextFlags is set, black
	 * otherwise. key must be 15086, as every caller here passes.
	 */
	private final void drawText(int font, int y, int x, int index, String text, int key) {
		try {
			drawTextCount++;
			if (key != 15086) {
				return;
			}
			int color;
			if (whiteTextFlags[index]) {
				color = 16777215;
				if (client.controlFlag != 0) {
					color = 0;
				}
			} else {
				color = 0;
			}
			widgetRenderer.drawString(y, key - 15214, color, x, text, font);
			return;
		} catch (RuntimeException e) {
			throw ExceptionWrapper.wrap(e,
					new StringBuffer("fb.LA(").append(font).append(',').append(y).append(',').append(x).append(',')
							.append(index).append(',').append(text != null ? "{...}" : "null").append(',').append(key)
							.append(')').toString());
		}
	}

	/**
	 * Registers a type 1 label. x is kept as the centre, and updateAll subtracts half the text
	 * width when drawing. Returns the slot.
	 */
	final int addCentredLabel(int x, int key, String text, boolean whiteText, int y, int font) {
		try {
			addCentredLabelCount++;
			if (key >= -39) {
				normalizeChar((byte) 4, '\uffa4');
			}
			widgetType[widgetCount] = 1;
			visibleFlags[widgetCount] = true;
			changed[widgetCount] = false;
			widgetParam[widgetCount] = font;
			whiteTextFlags[widgetCount] = whiteText;
			widgetX[widgetCount] = x;
			widgetY[widgetCount] = y;
			labels[widgetCount] = text;
			return widgetCount++;
		} catch (RuntimeException e) {
			throw ExceptionWrapper.wrap(e,
					new StringBuffer("fb.W(").append(x).append(',').append(key).append(',')
							.append(text != null ? "{...}" : "null").append(',').append(whiteText).append(',')
							.append(y).append(',').append(font).append(')').toString());
		}
	}

	/**
	 * Moves keyboard focus to index; -1 leaves no field focused.
	 */
	final void setFocus(byte key, int index) {
		try {
			setFocusCount++;
			if (key != -43) {
				widgetWidth = null;
			}
			this.focusedIndex = index;
			return;
		} catch (RuntimeException e) {
			throw ExceptionWrapper.wrap(e, new StringBuffer("fb.GA(").append(key).append(',').append(index).append(')').toString());
		}
	}

	/**
	 * Returns a slot's text, or the four-letter string null when no text was set.
	 */
	final String getLabel(int key, int index) {
		try {
			getLabelCount++;
			if (labels[index] == null) {
				return "null";
			}
			if (key < 60) {
				highlightSelection = true;
			}
			return labels[index];
		} catch (RuntimeException e) {
			throw ExceptionWrapper.wrap(e, new StringBuffer("fb.PA(").append(key).append(',').append(index).append(')').toString());
		}
	}

	/**
	 * Draws every visible slot in slot order, so later slots paint over earlier ones, then clears
	 * lastClick. Call it after setMousePosition in each frame.
	 */
	final void updateAll(boolean keepRows) {
		int flag = client.controlFlag;
		try {
			updateAllCount++;
			int index = 0;
			int check;
			if (flag != 0) {
				check = 0;
			} else {
				check = 1;
			}
			for (;;) {
				if (check != 0) {
					if (index >= widgetCount) {
						if (!keepRows) {
							widgetY = null;
						}
						// Clearing here ends the click's life. Hit tests in lists, options and
						// fields in the next frame see no click unless setMousePosition stores a
						// new one.
						lastClick = 0;
						return;
					}
					check = 0;
				} else {
					drawWidget: {
						if (visibleFlags[index]) {
							// With client.controlFlag zero the chain dispatches as follows: 0
							// label at x, 1 centred label, 2 panel, 3 line, 4 option list, 5 and 6
							// text fields, 7 horizontal options, 8 vertical options, 9 select
							// list, 11 frame, 12 sprite, 14 checkbox. Types 10, 13, 15 and any
							// other code draw nothing.
							if (widgetType[index] != 0) {
								if (widgetType[index] != 1) {
									if (widgetType[index] == 2) {
										drawPanel(widgetWidth[index], false, widgetY[index], widgetX[index],
												widgetHeight[index]);
										if (flag == 0) {
											break drawWidget;
										}
									}
									if (widgetType[index] != 3) {
										if (widgetType[index] == 4) {
											drawOptionList(widgetParam[index], widgetY[index], scrollOffset[index],
													widgetWidth[index], index, widgetX[index], widgetHeight[index],
													optionCount[index], optionLabels[index], -27);
											if (flag == 0) {
												break drawWidget;
											}
										}
										if (widgetType[index] == 5 || widgetType[index] == 6) {
											drawEditable((byte) 84, widgetHeight[index], widgetY[index], labels[index],
													widgetWidth[index], index, widgetParam[index], widgetX[index]);
											if (flag == 0) {
												break drawWidget;
											}
										}
										if (widgetType[index] != 7) {
											if (widgetType[index] != 8) {
												if (widgetType[index] == 9) {
													drawSelectList(widgetHeight[index], optionCount[index],
															optionLabels[index], widgetX[index], widgetParam[index],
															widgetY[index], widgetWidth[index], 0, scrollOffset[index],
															index);
													if (flag == 0) {
														break drawWidget;
													}
												}
												if (widgetType[index] == 11) {
													drawFrame(widgetX[index], 2, widgetWidth[index], widgetHeight[index],
															widgetY[index]);
													if (flag == 0) {
														break drawWidget;
													}
												}
												if (widgetType[index] != 12) {
													if (widgetType[index] != 14) {
														break drawWidget;
													}
													drawCheckbox(widgetY[index], widgetX[index], index,
															widgetHeight[index], widgetWidth[index], 65);
													if (flag == 0) {
														break drawWidget;
													}
												}
												drawSpriteWidget(widgetY[index], widgetParam[index], widgetX[index], -206);
												if (flag == 0) {
													break drawWidget;
												}
											}
											drawVerticalOptions(optionLabels[index], widgetParam[index], widgetX[index], -8,
													widgetY[index], index);
											if (flag == 0) {
												break drawWidget;
											}
										}
										drawHorizontalOptions(widgetY[index], 16711680, optionLabels[index],
												widgetParam[index], widgetX[index], index);
										if (flag == 0) {
											break drawWidget;
										}
									}
									drawLine(widgetY[index], widgetX[index], -27, widgetWidth[index]);
									if (flag == 0) {
										break drawWidget;
									}
								}
								// type 1: label centred on its x position
								drawLabel(widgetX[index]
										+ -(widgetRenderer.textWidth(widgetParam[index], labels[index], (byte) 28) / 2),
										widgetParam[index], 3, widgetY[index], labels[index], index);
								if (flag != 0) {
									drawLabel(widgetX[index], widgetParam[index], 3, widgetY[index], labels[index],
											index);
								}
							} else {
								drawLabel(widgetX[index], widgetParam[index], 3, widgetY[index], labels[index], index);
							}
						}
					}
					index++;
					check = 1;
				}
			}
		} catch (RuntimeException e) {
			throw ExceptionWrapper.wrap(e, new StringBuffer("fb.G(").append(keepRows).append(')').toString());
		}
	}

	/**
	 * Registers a type 5 text field whose box starts at x and is vertically centred on y. It
	 * starts with empty text and uses maxLength as the input limit. Returns the slot.
	 */
	final int addEditableLeft(int width, int font, int height, boolean masked, int y, int x, int key, int maxLength,
			boolean whiteText) {
		try {
			addEditableLeftCount++;
			widgetType[widgetCount] = 5;
			visibleFlags[widgetCount] = true;
			maskedFlags[widgetCount] = masked;
			changed[widgetCount] = false;
			widgetParam[widgetCount] = font;
			whiteTextFlags[widgetCount] = whiteText;
			widgetX[widgetCount] = x;
			if (key <= 26) {
				return -88;
			}
			widgetY[widgetCount] = y;
			widgetWidth[widgetCount] = width;
			widgetHeight[widgetCount] = height;
			sizeLimit[widgetCount] = maxLength;
			labels[widgetCount] = "";
			return widgetCount++;
		} catch (RuntimeException e) {
			throw ExceptionWrapper.wrap(e,
					new StringBuffer("fb.MA(").append(width).append(',').append(font).append(',').append(height)
							.append(',').append(masked).append(',').append(y).append(',').append(x).append(',')
							.append(key).append(',').append(maxLength).append(',').append(whiteText).append(')')
							.toString());
		}
	}

	/**
	 * Fills a panel with a vertical gradient and optionally tiles a background sprite over it. It
	 * then draws a three-line bevel, light on the top and left and dark on the bottom and right.
	 * keepClip leaves the panel's clip rectangle in force for the caller.
	 */
	private final void drawPanel(int width, boolean keepClip, int y, int x, int height) {
		int flag = client.controlFlag;
		try {
			widgetRenderer.setClip(width + x, x, height + y, 21007, y);
			drawPanelCount++;
			widgetRenderer.drawGradient(height, borderLight, x, borderDark, width, (byte) -63, y);
			if (GameOptions.drawBackgroundTiles) {
				// Tiles start on a grid aligned down to 64 px in x and 32 px in y, so x 100 and y
				// 50 start at 64 and 32. They repeat every 128 px until past the right and bottom
				// edges, and the clip set above trims them to the panel.
				int tileX = -(0x3f & x) + x;
				int outerCheck;
				if (flag != 0) {
					outerCheck = 0;
				} else {
					outerCheck = 1;
				}
				columns: for (;;) {
					if (outerCheck == 0) {
						int tileY = -(0x1f & y) + y;
						int innerCheck;
						if (flag != 0) {
							innerCheck = 0;
						} else {
							innerCheck = 1;
						}
						for (;;) {
							if (innerCheck != 0) {
								if (tileY >= y + height) {
									tileX += 128;
									outerCheck = 1;
									continue columns;
								}
								innerCheck = 0;
								continue;
							}
							widgetRenderer.drawTile(6 - -CryptoConstants.spriteBase, tileY, tileX, (byte) -59, 128);
							tileY += 128;
							innerCheck = 1;
						}
					}
					if (width + x <= tileX) {
						break;
					}
					outerCheck = 0;
				}
			}
			widgetRenderer.drawLineHoriz(borderLight, width, y, x, 103);
			widgetRenderer.drawLineHoriz(borderLight, width - 2, y + 1, x - -1, 121);
			widgetRenderer.drawLineHoriz(borderLightInner, width - 4, y - -2, x - -2, 104);
			widgetRenderer.drawLineVert(height, borderLight, y, x, -3945);
			widgetRenderer.drawLineVert(-2 + height, borderLight, 1 + y, 1 + x, -3945);
			widgetRenderer.drawLineVert(height - 4, borderLightInner, y + 2, 2 + x, -3945);
			widgetRenderer.drawLineHoriz(borderDark, width, y + height - 1, x, 111);
			widgetRenderer.drawLineHoriz(borderDark, -2 + width, y - -height - 2, 1 + x, 98);
			widgetRenderer.drawLineHoriz(borderDarkInner, width - 4, y + height - 3, 2 + x, 108);
			widgetRenderer.drawLineVert(height, borderDark, y, -1 + (width + x), -3945);
			widgetRenderer.drawLineVert(-2 + height, borderDark, y - -1, width + (x - 2), -3945);
			widgetRenderer.drawLineVert(height - 4, borderDarkInner, y + 2, -3 + (width + x), -3945);
			if (keepClip) {
				return;
			}
			widgetRenderer.resetClip((byte) 79);
			return;
		} catch (RuntimeException e) {
			throw ExceptionWrapper.wrap(e,
					new StringBuffer("fb.Q(").append(width).append(',').append(keepClip).append(',').append(y)
							.append(',').append(x).append(',').append(height).append(')').toString());
		}
	}

	/**
	 * Accepts a non-control character that is a letter or digit, appears in
	 * ExceptionWrapper.validChars, or appears in TrigTables.separators at or after position start.
	 * Separators before start are not checked.
	 */
	static final boolean isAlphaOrSymbol(int start, char c) {
		int flag = client.controlFlag;
		try {
			isAlphaOrSymbolCount++;
			// Control characters are rejected before any table is consulted.
			if (Character.isISOControl(c)) {
				return false;
			}
			if (OptionMenu.isAlphanumeric(c, (byte) -35)) {
				return true;
			}
			char[] validChars = ExceptionWrapper.validChars;
			int i = 0;
			int check;
			if (flag != 0) {
				check = 0;
			} else {
				check = 1;
			}
			for (;;) {
				if (check != 0) {
					if (i >= validChars.length) {
						break;
					}
					check = 0;
					continue;
				}
				if (c == validChars[i]) {
					return true;
				}
				i++;
				check = 1;
			}
			char[] separators = TrigTables.separators;
			int position = start;
			int separatorCheck;
			if (flag != 0) {
				separatorCheck = 0;
			} else {
				separatorCheck = 1;
			}
			for (;;) {
				if (separatorCheck != 0) {
					if (position >= separators.length) {
						return false;
					}
					separatorCheck = 0;
					continue;
				}
				if (c == separators[position]) {
					return true;
				}
				position++;
				separatorCheck = 1;
			}
		} catch (RuntimeException e) {
			throw ExceptionWrapper.wrap(e, new StringBuffer("fb.NA(").append(start).append(',').append(c).append(')').toString());
		}
	}

	/**
	 * Writes text at a fixed position in a list. With key -12 it also grows the entry count to
	 * cover that position; lower positions keep whatever they held.
	 */
	final void setOptionText(int position, int index, int key, String text) {
		try {
			optionLabels[index][position] = text;
			setOptionTextCount++;
			if (key != -12) {
				return;
			}
			if (1 + position <= optionCount[index]) {
				return;
			}
			optionCount[index] = position + 1;
			return;
		} catch (RuntimeException e) {
			throw ExceptionWrapper.wrap(e,
					new StringBuffer("fb.R(").append(position).append(',').append(index).append(',').append(key)
							.append(',').append(text != null ? "{...}" : "null").append(')').toString());
		}
	}

	/**
	 * Returns the row hovered in this slot's last drawSelectList, or -1.
	 */
	final int getHoveredOption(byte key, int index) {
		try {
			getHoveredOptionCount++;
			int hovered = hoveredRow[index];
			if (key != -22) {
				selectedOption = null;
			}
			return hovered;
		} catch (RuntimeException e) {
			throw ExceptionWrapper.wrap(e, new StringBuffer("fb.AA(").append(key).append(',').append(index).append(')').toString());
		}
	}

	/**
	 * Registers a type 12 sprite centred on (x, y), sized by the renderer's dimensions for that
	 * sprite, with the sprite index kept in widgetParam. Returns the slot.
	 */
	final int addSprite(int y, int key, int sprite, int x) {
		try {
			addSpriteCount++;
			int spriteWidth = widgetRenderer.spriteWidths[sprite];
			int spriteHeight = widgetRenderer.spriteHeights[sprite];
			widgetType[widgetCount] = 12;
			visibleFlags[widgetCount] = true;
			changed[widgetCount] = false;
			widgetX[widgetCount] = x + -(spriteWidth / 2);
			widgetY[widgetCount] = -(spriteHeight / 2) + y;
			widgetWidth[widgetCount] = spriteWidth;
			if (key != 15) {
				lastClick = -38;
			}
			widgetHeight[widgetCount] = spriteHeight;
			widgetParam[widgetCount] = sprite;
			return widgetCount++;
		} catch (RuntimeException e) {
			throw ExceptionWrapper.wrap(e,
					new StringBuffer("fb.S(").append(y).append(',').append(key).append(',').append(sprite).append(',')
							.append(x).append(')').toString());
		}
	}

	/**
	 * Reports and consumes a pending event: it returns true once for each raised changed flag on a
	 * visible slot. A hidden slot keeps its flag and reports it once it is shown again.
	 */
	final boolean isClicked(int index, int key) {
		try {
			isClickedCount++;
			if (visibleFlags[index] && changed[index]) {
				changed[index] = false;
				return true;
			}
			if (key != 6291456) {
				return false;
			}
			return false;
		} catch (RuntimeException e) {
			throw ExceptionWrapper.wrap(e, new StringBuffer("fb.V(").append(index).append(',').append(key).append(')').toString());
		}
	}

	/**
	 * Draws a type 5 or 6 text field's contents, shown as X's when masked. A click inside the
	 * field takes focus, and the focused field is marked with a trailing *.
	 */
	private final void drawEditable(byte key, int height, int y, String text, int width, int index, int font, int x) {
		int flag = client.controlFlag;
		try {
			drawEditableCount++;
			if ((maskedFlags[index] ? 0 : 1) != 1) {
				// masked input shows one X per character
				int length = text.length();
				text = "";
				int i = 0;
				int check;
				if (flag != 0) {
					check = 0;
				} else {
					check = 1;
				}
				for (;;) {
					if (check != 0) {
						if (i >= length) {
							break;
						}
						check = 0;
					} else {
						text = text + "X";
						i++;
						check = 1;
					}
				}
			}
			hitTest: {
				// The type 5 box runs from x to x+width, and from half the height above y to half
				// below; edges count as inside.
				if (widgetType[index] == 5) {
					if (lastClick != 1 || mouseX < x || -(height / 2) + y > mouseY || mouseX > x + width
							|| height / 2 + y < mouseY) {
						break hitTest;
					}
					this.focusedIndex = index;
					if (flag == 0) {
						break hitTest;
					}
				}
				if (widgetType[index] == 6) {
					if (lastClick == 1 && mouseX >= x + -(width / 2) && mouseY >= -(height / 2) + y
							&& mouseX <= width / 2 + x && mouseY <= height / 2 + y) {
						this.focusedIndex = index;
					}
					// Type 6 text is centred on x. The width is measured before the focus * is
					// added, so the marker hangs off the right end.
					x -= widgetRenderer.textWidth(font, text, (byte) 28) / 2;
				}
			}
			if (this.focusedIndex == index) {
				text = text + "*";
			}
			int textY = widgetRenderer.textHeight(false, font) / 3 + y;
			if (key <= 22) {
				return;
			}
			drawText(font, textY, x, index, text, 15086);
			return;
		} catch (RuntimeException e) {
			throw ExceptionWrapper.wrap(e,
					new StringBuffer("fb.UA(").append(key).append(',').append(height).append(',').append(y).append(',')
							.append(text != null ? "{...}" : "null").append(',').append(width).append(',')
							.append(index).append(',').append(font).append(',').append(x).append(')').toString());
		}
	}

	/**
	 * Hides a slot, as setVisible with false does.
	 */
	final void hide(int index, byte key) {
		try {
			hideCount++;
			int ignored = -80 / ((-70 - key) / 41);
			visibleFlags[index] = false;
			return;
		} catch (RuntimeException e) {
			throw ExceptionWrapper.wrap(e, new StringBuffer("fb.D(").append(index).append(',').append(key).append(')').toString());
		}
	}

	/**
	 * Applies one key code to the focused, visible field: 8 deletes the last character, 10 or 13
	 * raises changed when text is present, listed characters are appended up to sizeLimit, and 9
	 * moves focus. Code 0 does nothing.
	 */
	final void keyPressed(int key, int keyCode) {
		int flag = client.controlFlag;
		try {
			if (key != 2) {
				widgetRenderer = null;
			}
			keyPressedCount++;
			if (keyCode == 0) {
				return;
			}
			// Slots added without text, such as lists, have a null label, so focus on them ignores
			// keys.
			if (this.focusedIndex != -1 && this.labels[this.focusedIndex] != null && visibleFlags[this.focusedIndex]) {
				int length = this.labels[this.focusedIndex].length();
				// backspace
				if (keyCode == 8 && length > 0) {
					this.labels[this.focusedIndex] = this.labels[this.focusedIndex].substring(0, length - 1);
				}
				// enter
				if ((keyCode == 10 || keyCode == 13) && length > 0) {
					changed[this.focusedIndex] = true;
				}
				String allowed = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789!\"\u00a3$%^&*()-_=+[{]};:'@#~,<.>/?\\| ";
				// Characters are appended only while the field is shorter than its limit in
				// sizeLimit, and only those listed in allowed. Backspace, tab and enter
				// therefore never add text.
				if (sizeLimit[this.focusedIndex] > length) {
					int i = 0;
					int check;
					if (flag != 0) {
						check = 0;
					} else {
						check = 1;
					}
					for (;;) {
						if (check != 0) {
							if (i >= allowed.length()) {
								break;
							}
							check = 0;
						} else {
							if (allowed.charAt(i) == keyCode) {
								this.labels[this.focusedIndex] = this.labels[this.focusedIndex] + (char) keyCode;
							}
							i++;
							check = 1;
						}
					}
				}
				// tab moves focus to the next input field
				if (keyCode == 9) {
					do {
						// Steps through the slots modulo widgetCount until it finds a type 5 or 6
						// field. With fields at slots 1 and 3 of five, focus on 3 moves through 4
						// and 0 and stops at 1.
						this.focusedIndex = (1 + this.focusedIndex) % widgetCount;
						if (widgetType[this.focusedIndex] == 5) {
							return;
						}
					} while (widgetType[this.focusedIndex] != 6);
					return;
				}
			}
			return;
		} catch (RuntimeException e) {
			throw ExceptionWrapper.wrap(e, new StringBuffer("fb.P(").append(key).append(',').append(keyCode).append(')').toString());
		}
	}

	/**
	 * size fixes the length of every per-slot array, so at most size widgets can be added. The
	 * palette colours are computed once, here.
	 */
	WidgetList(Widget renderer, int size) {
		mouseY = 0;
		mouseState = 0;
		widgetCount = 0;
		pressCount = 0;
		// No field starts focused.
		focusedIndex = -1;
		try {
			scrollOffset = new int[size];
			optionCount = new int[size];
			widgetParam = new int[size];
			visibleFlags = new boolean[size];
			widgetWidth = new int[size];
			labels = new String[size];
			widgetType = new int[size];
			maskedFlags = new boolean[size];
			widgetY = new int[size];
			widgetRenderer = renderer;
			widgetHeight = new int[size];
			sizeLimit = new int[size];
			widgetX = new int[size];
			whiteTextFlags = new boolean[size];
			selectedOption = new int[size];
			changed = new boolean[size];
			hoveredRow = new int[size];
			dragged = new boolean[size];
			optionLabels = new String[size][];
			// Palette for panels, scrollbars, frames and borders, each colour built by rgb with
			// its required check of 114.
			panelBackground = rgb(114, 114, 114, 176);
			panelBackgroundDark = rgb(14, 114, 14, 62);
			panelHighlight = rgb(208, 114, 200, 232);
			panelShadow = rgb(129, 114, 96, 184);
			buttonFace = rgb(95, 114, 53, 115);
			buttonBorder = rgb(142, 114, 117, 171);
			frameMiddle = rgb(122, 114, 98, 158);
			frameInner = rgb(100, 114, 86, 136);
			borderLight = rgb(146, 114, 135, 179);
			borderLightInner = rgb(112, 114, 97, 151);
			borderDarkInner = rgb(102, 114, 88, 136);
			borderDark = rgb(93, 114, 84, 120);
			return;
		} catch (RuntimeException e) {
			throw ExceptionWrapper.wrap(e,
					new StringBuffer("fb.<init>(").append(renderer != null ? "{...}" : "null").append(',').append(size)
							.append(')').toString());
		}
	}
}
