/*
 * Builds a WidgetList on the shared test Screen's surface with a bevelled panel, two editable
 * fields and a scrolling option list. It then checks what updateAll draws and how the panel
 * answers pointer and key input. Screen.columns searches a rectangle for a colour and, as used
 * below, gives its first and last columns. Screen.close runs once after the tests.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

class PanelTest {
	static final int BORDER_LIGHT = 0x8792b3, BORDER_DARK = 0x545d78, WHITE = 0xffffff;

	@AfterAll
	static void close() {
		Screen.close();
	}

	@Test
	void panelDrawsWidgetsAndTakesPointerAndKeys() throws Exception {
		MenuHandler s = Screen.open();
		WidgetList panel = new WidgetList(s, 10);
		panel.addPanel(false, 25, 80, 40, 50); // box 10..90 x 5..45
		int name = panel.addEditableLeft(100, 0, 20, false, 70, 10, 27, 8, true); // from x 10, centred on y 70
		int code = panel.addEditable(8, 100, false, 80, true, 20, 0, 150, 0); // centred on (150, 100)
		int list = panel.addOptionList(100, true, 20, 0, 95, (byte) -4, 45, 100); // 95..195 x 100..145
		for (int i = 0; i < 10; i++)
			panel.addOptionText((byte) 53, list, "line " + i, true);
		s.drawBox(0, 150, 200, 0x336699, (byte) 0, 0);
		panel.setMousePosition(1, 69, 1, 50, 70); // a click in the name field takes focus as it is drawn
		panel.updateAll(true);
		panel.keyPressed(2, 10); // enter on an empty field: not reported
		assertFalse(panel.isClicked(name, 0));
		for (char c : "Bob\u00e9!".toCharArray())
			panel.keyPressed(2, c);
		panel.keyPressed(2, 8);
		assertEquals("Bob", panel.getLabel(99, name));
		panel.updateAll(true);
		// the list scrolled to its last 3 rows, with a scrollbar whose separator is black
		assertEquals(7, panel.scrollOffset[list]);
		assertEquals(0, s.pixels[113 * 200 + 183]);
		assertNotNull(Screen.columns(s, WHITE, 95, 100, 183, 145));
		// the button panel: light bevel top-left, dark bottom-right, gradient between
		assertEquals(BORDER_LIGHT, s.pixels[5 * 200 + 10]);
		assertEquals(BORDER_DARK, s.pixels[44 * 200 + 89]);
		assertNotEquals(s.pixels[10 * 200 + 50], s.pixels[40 * 200 + 50]);
		assertEquals(0x336699, s.pixels[4 * 200 + 10]);
		// the focused field shows "Bob*" in white from x 10
		int[] lit = Screen.columns(s, WHITE, 0, 50, 200, 85);
		// The white text must start at or after x 10 and end before x 10 plus the width of "Bob*",
		// where the asterisk marks focus.
		assertTrue(lit[0] >= 10 && lit[1] < 10 + s.textWidth(0, "Bob*", (byte) 28));
		panel.keyPressed(2, 13);
		// Enter on a non-empty field is reported once; reading isClicked clears the flag, so the
		// second call is false.
		assertTrue(panel.isClicked(name, 0));
		assertFalse(panel.isClicked(name, 0));
		// tab moves to the next field
		panel.keyPressed(2, 9);
		panel.keyPressed(2, 'x');
		assertEquals("x", panel.getLabel(99, code));
		assertEquals("Bob", panel.getLabel(99, name));
	}
}
