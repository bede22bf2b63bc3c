/*
 * Gives the AWT tests one shared drawing surface and a pixel scanner. Because open replaces the
 * static frame and canvas, close disposes only the frame opened last.
 */
import java.awt.Font;
import java.awt.Frame;

/** A displayable shell in a packed frame, and a 200 x 150 surface over it with font 0 built. */
final class Screen {
	static Frame frame;
	static Canvas canvas;

	static MenuHandler open() {
		canvas = new Canvas();
		frame = new Frame();
		frame.add(canvas);
		frame.pack();
		MenuHandler surface = new MenuHandler(200, 150, 7, canvas);
		surface.createFont("SansSerif", Font.PLAIN, 12, 0, canvas);
		return surface;
	}

	static void close() {
		frame.dispose();
	}

	/** Columns of (left..right) x (top..bottom) holding colour, as {first, last}, or null. */
	static int[] columns(Widget s, int colour, int left, int top, int right, int bottom) {
		int[] found = null;
		for (int y = top; y < bottom; y++)
			for (int x = left; x < right; x++)
				if (s.pixels[y * s.width + x] == colour)
					found = found == null ? new int[] {x, x} : new int[] {Math.min(found[0], x), Math.max(found[1], x)};
		return found;
	}
}
