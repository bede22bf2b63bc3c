import java.awt.Component;

/**
 * The 2D surface: an int pixel array shown on its component.
 */
class Widget {
	int[] spriteWidths;
	int[] spriteHeights;

	Widget(int width, int height, int spriteCount, Component component) {
		spriteWidths = new int[spriteCount];
		spriteHeights = new int[spriteCount];
	}

	final void drawBox(int y, int height, int width, int colour, byte check, int x) {
	}

	final void drawBoxAlpha(int x, int colour, int width, int y, int alpha, int height) {
	}

	final void drawLineHoriz(int colour, int width, int y, int x, int check) {
	}

	final void drawLineVert(int height, int colour, int y, int x, int check) {
	}

	final void drawGradient(int height, int colourTop, int x, int colourBottom, int width, byte check, int y) {
	}

	final void setClip(int right, int left, int bottom, int check, int top) {
	}

	final void resetClip(byte check) {
	}

	final void drawSprite(int y, int check, int sprite, int x) {
	}

	final void drawTile(int sprite, int y, int x, byte check, int size) {
	}

	final int textHeight(boolean check, int font) {
		return 0;
	}

	final int textWidth(int font, String text, byte check) {
		return 0;
	}

	final void drawString(int y, int check, int colour, int x, String text, int font) {
	}

	final void handleBaseMenuAction(int y, byte check, int x, int id, int value, int ctrlX) {
	}
}
