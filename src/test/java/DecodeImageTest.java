/*
 * Builds a minimal 3 by 2 palette image by hand and checks that CacheFile.decodeImage turns it
 * into an AWT Image of that size with those colours. The width sits at offset 12 and the height at
 * 14, followed by three-byte palette entries from 18. One palette index per pixel starts at 18 +
 * 768 = 786, bottom row first.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Image;
import java.awt.image.BufferedImage;
import org.junit.jupiter.api.Test;

class DecodeImageTest {
	@Test
	void decodeImageFeedsAnImageOfTheFileSizeAndColours() {
		// 3 x 2 pixels: palette entry 1 red, 2 green, 3 blue (stored blue, green, red); rows bottom-up
		byte[] data = new byte[786 + 6];
		data[12] = 3;
		data[14] = 2;
		data[18 + 3 + 2] = (byte) 255;
		data[18 + 6 + 1] = (byte) 255;
		data[18 + 9] = (byte) 255;
		byte[] rows = {3, 3, 0, 1, 2, 3}; // bottom row first
		System.arraycopy(rows, 0, data, 786, 6);
		Image image = CacheFile.decodeImage(29, data, new java.awt.Panel());
		assertEquals(3, image.getWidth(null));
		assertEquals(2, image.getHeight(null));
		BufferedImage out = new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB);
		// drawImage returns true only when the image is fully available, so the pixels read below
		// are the decoded ones.
		assertTrue(out.getGraphics().drawImage(image, 0, 0, null));
		// The top row is the second stored row (1, 2, 3), and the bottom row is 3, 3, 0, where
		// index 0 is black.
		int[] expected = {0xff0000, 0x00ff00, 0x0000ff, 0x0000ff, 0x0000ff, 0};
		for (int i = 0; i < 6; i++)
			assertEquals(expected[i], out.getRGB(i % 3, i / 3) & 0xffffff, "pixel " + i);
	}
}
