/*
 * Checks font 0 on the Screen surface: its height matches AWT's metrics, widths add up, drawn
 * pixels stay within the measured width and line height, and a clip keeps only the columns left of
 * 25.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Font;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

class TextTest {
	@AfterAll
	static void close() {
		Screen.close();
	}

	@Test
	void drawStringPutsPixelsWhereTextWidthSays() {
		MenuHandler s = Screen.open();
		assertEquals(Screen.canvas.getFontMetrics(new Font("SansSerif", Font.PLAIN, 12)).getHeight(), s.textHeight(false, 0));
		int width = s.textWidth(0, "Hello", (byte) 28);
		assertEquals(s.textWidth(0, "He", (byte) 28) + s.textWidth(0, "llo", (byte) 28), width);
		s.drawString(40, -128, 0xffffff, 10, "Hello", 0);
		int[] lit = Screen.columns(s, 0xffffff, 0, 0, 200, 150);
		// The lit span may start up to 2 columns right of x 10 and must end within the last 3
		// columns of the measured width.
		assertTrue(lit[0] >= 10 && lit[0] <= 12 && lit[1] < 10 + width && lit[1] >= 10 + width - 3);
		// nothing above the line's top or below its bottom
		assertNull(Screen.columns(s, 0xffffff, 0, 0, 200, 40 - s.textHeight(false, 0)));
		assertNull(Screen.columns(s, 0xffffff, 0, 40 + s.textHeight(false, 0) / 2, 200, 150));
		// the clip keeps the left half of the same text and drops the rest
		int[] whole = s.pixels.clone();
		java.util.Arrays.fill(s.pixels, 0);
		s.setClip(25, 0, 150, 0, 0);
		s.drawString(40, -128, 0xffffff, 10, "Hello", 0);
		for (int i = 0; i < whole.length; i++)
			assertEquals(i % 200 < 25 ? whole[i] : 0, s.pixels[i]);
	}
}
