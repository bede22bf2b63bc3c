/*
 * Checks that MenuHandler.dispatch fills a box in the surface's pixel array with a colour chosen
 * from the id's range, and that setClip cuts the fill. Before drawing, the surface gets a client
 * owner whose surface field points back to it.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class DispatchTest {
	@Test
	void eachIdRangeDrawsItsPictureInTheBox() {
		MenuHandler s = new MenuHandler(200, 150, 7, new java.awt.Panel());
		s.owner = new client();
		s.owner.surface = s;
		// id, and the colour its picture fills: the range picks the red channel, the id the rest
		int[][] cases = {{50007, 0xff0007}, {40300, 0xc0012c}, {20007, 0x800007}, {19999, 0x403a97}, {4999, 0x1387}};
		for (int i = 0; i < cases.length; i++)
			s.dispatch(0, 6, 10, cases[i][0], 10 + 30 * i, 63, 20, 0); // box 20 wide, 6 tall at (10 + 30i, 10)
		for (int i = 0; i < cases.length; i++) {
			int x = 10 + 30 * i;
			// The top-left (x, 10) and bottom-right (x + 19, 15) are filled while the row below
			// and the column after stay 0, so the box is exactly 20 by 6.
			assertEquals(cases[i][1], s.pixels[10 * 200 + x], "id " + cases[i][0]);
			assertEquals(cases[i][1], s.pixels[15 * 200 + x + 19]);
			assertEquals(0, s.pixels[16 * 200 + x]);
			assertEquals(0, s.pixels[10 * 200 + x + 20]);
		}
		// the clip cuts the box at column 15
		s.setClip(15, 0, 150, 0, 0);
		s.dispatch(0, 6, 100, 7, 5, 63, 20, 0);
		// A low id fills with its own value, as 4999 gives 0x1387 above, so 7 appears at column 14
		// and column 15 is cut.
		assertEquals(7, s.pixels[100 * 200 + 14]);
		assertEquals(0, s.pixels[100 * 200 + 15]);
	}
}
