/*
 * Builds a four-entry option menu on the shared 200 x 150 surface, then checks in one pass how
 * entries are kept, removed and sorted, how rows and width are sized, how points map to rows, and
 * what colours end up drawn.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

class PopupMenuTest {
	static final int YELLOW = 0xffff00, WHITE = 0xffffff, CYAN = 0x00ffff;

	@AfterAll
	static void close() {
		Screen.close();
	}

	@Test
	void menuKeepsSortsLaysOutHitsAndDraws() {
		MenuHandler s = Screen.open();
		OptionMenu menu = new OptionMenu(s, 0, "Choose");
		String[] names = {"Take", "Drop", "Examine", "Use"};
		for (int i = 0; i < names.length; i++)
			menu.addEntry(0, 0, 0, (byte) -82, new int[] {3, 1, 2, 0}[i], names[i], 0, 0, "item");
		// The count of 3 below holds only if this entry, added with the other flag byte, is not
		// kept and the removal at 7 finds nothing.
		menu.addEntry(0, 0, 0, (byte) -81, 9, "Ignored", 0, 0, "item");
		// The results fit removal by position: index 3 is Use, with key 0, while Take, whose key
		// is 3, is still listed after the sort.
		menu.removeEntry(2286, 3);
		menu.removeEntry(2286, 7);
		menu.sortByKey(true);
		assertEquals(3, menu.getEntryCount(27132));
		assertEquals("Drop Examine Take", menu.getEntryName(0, -116) + ' ' + menu.getEntryName(1, -116) + ' '
				+ menu.getEntryName(2, -116));
		// One row is the font's height plus 1, and the menu's total covers the caption and the
		// three entries.
		int lineH = s.textHeight(false, 0) + 1;
		assertEquals(4 * lineH, menu.getLineHeight(-123));
		assertEquals(5 + s.textWidth(0, "Examine item", (byte) 28), menu.getMaxWidth(true));
		// rows from y 20: caption, then Drop, Examine, Take, each lineH tall; edge columns never hit
		assertEquals(-2, menu.hitTestEntry(30, 21, 10, -13500, 20));
		assertEquals(1, menu.hitTestEntry(30, 20 + 2 * lineH + 1, 10, -13500, 20));
		assertEquals(-1, menu.hitTestEntry(10, 20 + 2 * lineH + 1, 10, -13500, 20));
		assertEquals(-1, menu.hitTestEntry(30, 20 + 4 * lineH + 1, 10, -13500, 20));
		// The same point, given in a different argument order, must give the same entry; the pixel
		// checks below read the menu with Examine as the hovered row.
		assertEquals(1, menu.findEntryAtPoint(20 + 2 * lineH + 1, 10, 20, (byte) -19, 30));
		// grey box at alpha 160 over black, the caption cyan, the hovered entry yellow, the others white
		assertEquals(0x828282, s.pixels[21 * 200 + 11]);
		int width = menu.getMaxWidth(true);
		assertNotNull(Screen.columns(s, CYAN, 10, 20, 10 + width, 20 + lineH));
		assertNull(Screen.columns(s, YELLOW, 10, 20 + lineH, 10 + width, 20 + 2 * lineH));
		assertNotNull(Screen.columns(s, YELLOW, 10, 20 + 2 * lineH, 10 + width, 20 + 3 * lineH));
		assertNull(Screen.columns(s, WHITE, 10, 20 + 2 * lineH, 10 + width, 20 + 3 * lineH));
		assertNotNull(Screen.columns(s, WHITE, 10, 20 + 3 * lineH, 10 + width, 20 + 4 * lineH));
	}
}
