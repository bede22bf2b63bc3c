/*
 * Draws into an int pixel array that a MemoryImageSource turns into an Image for the component.
 * Boxes, lines, gradients and handler boxes all go through fill, which clips and alpha-blends each
 * pixel. Sprites go through drawScaled, which picks the nearest source pixel and skips zeros. Text
 * reads the glyph tables that createFont stores in CacheFile.blockBuffers, finding each character
 * through CryptoConstants.headerOffsets. Nothing reaches the screen until drawOnto tells the
 * source that its pixels changed.
 */
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.DirectColorModel;
import java.awt.image.MemoryImageSource;
import java.util.Arrays;

/**
 * The 2D surface: an int pixel array (0xRRGGBB, row by row) shown on its component through a
 * MemoryImageSource. Every draw stays inside the clip box set by setClip.
 */
class Widget {
	/** The characters a font holds, each in the slot of its position (CryptoConstants.headerOffsets / 9). */
	static final String CHARSET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789!\"\u00a3$%^&*()-_=+[{]};:'@#~,<.>/?\\| ";
	int[] spriteWidths;
	int[] spriteHeights;
	/** Pixels of each sprite, 0 where it is transparent. */
	int[][] spritePixels;
	/**
	 * The index is y * width + x. The image source shows this same array, so writes appear on the
	 * next drawOnto.
	 */
	int[] pixels;
	int width;
	int height;
	/**
	 * In the clip box, left and top are inclusive and right and bottom are exclusive; setClip
	 * keeps the box inside the surface.
	 */
	int clipLeft;
	int clipTop;
	int clipRight;
	int clipBottom;
	private Component component;
	private MemoryImageSource source;
	private Image image;

	/**
	 * spriteCount must exceed CryptoConstants.spriteBase + 6: no art ships, so the sprites WidgetList
	 * draws are blank placeholders of their sizes (two 12-pixel arrows, four 7 x 7 corners, the
	 * 128-pixel background tile).
	 */
	Widget(int width, int height, int spriteCount, Component component) {
		this.width = width;
		this.height = height;
		this.component = component;
		pixels = new int[width * height];
		spriteWidths = new int[spriteCount];
		spriteHeights = new int[spriteCount];
		spritePixels = new int[spriteCount][];
		// These are the sizes of sprites spriteBase to spriteBase + 6. Each sprite is square and
		// all zero, so drawing one leaves the surface unchanged.
		int[] sizes = {12, 12, 7, 7, 7, 7, 128};
		for (int n = 0; n < sizes.length; n++) {
			int sprite = CryptoConstants.spriteBase + n;
			spriteWidths[sprite] = spriteHeights[sprite] = sizes[n];
			spritePixels[sprite] = new int[sizes[n] * sizes[n]];
		}
		resetClip((byte) 0);
		source = new MemoryImageSource(width, height, new DirectColorModel(32, 0xff0000, 0xff00, 0xff), pixels, 0, width);
		// The source is animated, so newPixels in drawOnto pushes the current pixels to the image
		// each frame.
		source.setAnimated(true);
		image = component.createImage(source);
	}

	/** Shows the pixels on g with the top-left corner at (x, y). */
	final void drawOnto(Graphics g, int x, int y) {
		source.newPixels();
		g.drawImage(image, x, y, component);
	}

	/**
	 * Builds font fontId from the AWT font name, style and size: one FontGlyphs.renderGlyph call per
	 * CHARSET slot into SpanRenderer.buffer, the headers first and the samples after them from
	 * GlyphCursor.offset; the table is then kept in CacheFile.blockBuffers[fontId]. The canvas must be
	 * displayable.
	 */
	final void createFont(String name, int style, int size, int fontId, Canvas canvas) {
		Font font = new Font(name, style, size);
		FontMetrics metrics = canvas.getFontMetrics(font);
		// Samples start after the 9-byte headers of every CHARSET slot, and copyOf keeps the table
		// up to the final GlyphCursor.offset.
		GlyphCursor.offset = CHARSET.length() * 9;
		for (int slot = 0; slot < CHARSET.length(); slot++)
			FontGlyphs.renderGlyph(metrics, fontId, CHARSET.charAt(slot), canvas, false, slot, -121, font);
		CacheFile.blockBuffers[fontId] = Arrays.copyOf(SpanRenderer.buffer, GlyphCursor.offset);
	}

	final void drawBox(int y, int height, int width, int colour, byte check, int x) {
		fill(x, y, width, height, colour, 256);
	}

	/** alpha is out of 256. */
	final void drawBoxAlpha(int x, int colour, int width, int y, int alpha, int height) {
		fill(x, y, width, height, colour, alpha);
	}

	final void drawLineHoriz(int colour, int width, int y, int x, int check) {
		fill(x, y, width, 1, colour, 256);
	}

	final void drawLineVert(int height, int colour, int y, int x, int check) {
		fill(x, y, 1, height, colour, 256);
	}

	/** Rows go from colourTop at y towards colourBottom at the last row. */
	final void drawGradient(int height, int colourTop, int x, int colourBottom, int width, byte check, int y) {
		for (int row = 0; row < height; row++)
			fill(x, y + row, width, 1, blend(colourBottom, colourTop, row * 256 / height), 256);
	}

	/** Bounds every later draw to left <= x < right, top <= y < bottom, within the surface. */
	final void setClip(int right, int left, int bottom, int check, int top) {
		// The clip is clamped to the surface, so fill and drawScaled stay inside pixels; a box
		// with left >= right draws nothing.
		clipLeft = Math.max(left, 0);
		clipTop = Math.max(top, 0);
		clipRight = Math.min(right, width);
		clipBottom = Math.min(bottom, height);
	}

	final void resetClip(byte check) {
		setClip(width, 0, height, 0, 0);
	}

	final void drawSprite(int y, int check, int sprite, int x) {
		drawScaled(sprite, x, y, spriteWidths[sprite], spriteHeights[sprite]);
	}

	/** Draws the sprite stretched to size x size. */
	final void drawTile(int sprite, int y, int x, byte check, int size) {
		drawScaled(sprite, x, y, size, size);
	}

	final int textHeight(boolean check, int font) {
		// The height comes from byte 8, the last header byte of CHARSET slot 0.
		return CacheFile.blockBuffers[font][8] & 0xff;
	}

	final int textWidth(int font, String text, byte check) {
		byte[] glyphs = CacheFile.blockBuffers[font];
		int total = 0;
		for (int i = 0; i < text.length(); i++)
			total += glyphs[CryptoConstants.headerOffsets[text.charAt(i)] + 7] & 0xff;
		return total;
	}

	/**
	 * y is the baseline. A font with partly covered pixels (TerrainRenderer.antialiased) is blended by
	 * each sample; any other is drawn solid where a sample is lit.
	 */
	final void drawString(int y, int check, int colour, int x, String text, int font) {
		byte[] glyphs = CacheFile.blockBuffers[font];
		for (int i = 0; i < text.length(); i++) {
			int header = CryptoConstants.headerOffsets[text.charAt(i)];
			// The sample offset is packed as byte0 * 16384 + byte1 * 128 + byte2. Only byte 0 is
			// read unsigned, so bytes 1 and 2 must stay below 128.
			int sample = (glyphs[header] & 0xff) * 16384 + glyphs[header + 1] * 128 + glyphs[header + 2];
			int glyphWidth = glyphs[header + 3] & 0xff;
			int glyphHeight = glyphs[header + 4] & 0xff;
			// Bytes 5 and 6 are signed: the left bearing from x and the glyph top's height above
			// the baseline.
			int left = x + glyphs[header + 5];
			int top = y - glyphs[header + 6];
			for (int row = top; row < top + glyphHeight; row++)
				for (int col = left; col < left + glyphWidth; col++, sample++) {
					int value = glyphs[sample] & 0xff;
					if (value != 0 && col >= clipLeft && col < clipRight && row >= clipTop && row < clipBottom)
						pixels[row * width + col] = blend(colour, pixels[row * width + col],
								TerrainRenderer.antialiased[font] ? value + 1 : 256);
				}
			x += glyphs[header + 7] & 0xff;
		}
	}

	/**
	 * The picture for a menu id below 5000, and the base draw of client's handlers: the box of
	 * ctrlX x value pixels at (x, y) filled with the colour id.
	 */
	final void handleBaseMenuAction(int y, byte check, int x, int id, int value, int ctrlX) {
		fill(x, y, ctrlX, value, id, 256);
	}

	private void fill(int x, int y, int w, int h, int colour, int alpha) {
		int right = Math.min(x + w, clipRight);
		int bottom = Math.min(y + h, clipBottom);
		for (int row = Math.max(y, clipTop); row < bottom; row++)
			for (int col = Math.max(x, clipLeft); col < right; col++)
				pixels[row * width + col] = blend(colour, pixels[row * width + col], alpha);
	}

	private void drawScaled(int sprite, int x, int y, int w, int h) {
		int[] src = spritePixels[sprite];
		int srcWidth = spriteWidths[sprite];
		int srcHeight = spriteHeights[sprite];
		int right = Math.min(x + w, clipRight);
		int bottom = Math.min(y + h, clipBottom);
		for (int row = Math.max(y, clipTop); row < bottom; row++)
			for (int col = Math.max(x, clipLeft); col < right; col++) {
				// This picks the nearest source pixel; stretching a 12-pixel sprite to 24 reads
				// each source pixel twice, since (col - x) * 12 / 24 gives 0, 0, 1, 1 and so on.
				int colour = src[(row - y) * srcHeight / h * srcWidth + (col - x) * srcWidth / w];
				// Zero means transparent, so a sprite can never draw pure black.
				if (colour != 0)
					pixels[row * width + col] = colour;
			}
	}

	/** colour over under, alpha out of 256. */
	private static int blend(int colour, int under, int alpha) {
		if (alpha >= 256)
			return colour;
		// Red and blue are blended in one multiply and green in another, with room left between
		// the channels. For example, alpha 128 over black turns 0xff00ff into 0x7f007f.
		return ((colour & 0xff00ff) * alpha + (under & 0xff00ff) * (256 - alpha) >>> 8 & 0xff00ff)
				+ ((colour & 0xff00) * alpha + (under & 0xff00) * (256 - alpha) >>> 8 & 0xff00);
	}
}
