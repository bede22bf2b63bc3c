/*
 * Checks five textured span routines and two palette scanline fillers against a model of the
 * pixels each should produce. Each test starts from the same old() row and runs one routine over N
 * pixels from OFF. check() then compares the whole row, so writes outside the span are caught too.
 * texel64 and texel128 model the texel each pixel takes for 64- and 128-texel rows, and blending
 * routines also add half of the following old pixel.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.util.function.IntUnaryOperator;
import org.junit.jupiter.api.Test;

class DrawingRoutinesTest {

	// Every span is a 16-pixel block and a 9-pixel tail from pixel OFF; pixel i reads row i and
	// column i of the texture, and the shade word moves by one step per group of four pixels.
	static final int N = 25, OFF = 3;

	static int[] texture(int size) {
		int[] t = new int[size];
		for (int k = 0; k < size; k++)
			t[k] = k * 0x9E3779B1 >>> 8 | 0x800000;
		return t;
	}

	static int[] old() {
		int[] p = new int[OFF + N + 2];
		for (int i = 0; i < p.length; i++)
			p[i] = i * 0x0D1F2B + 0x0F0F0F & 0xffffff;
		return p;
	}

	// 64-texel rows: shade word g * 0x140000, bits 18-19 pick the 4096-texel block, bits 20 up the shift.
	static int texel64(int[] t, int i) {
		// For i = 9, m = 2 * 0x140000 = 0x280000, so bits 18-19 select block 0x80000 >> 6 = 8192
		// and the shift is 2: texel 8192 + 9 * 65, shifted right by 2.
		int m = (i >> 2) * 0x140000;
		return t[((m & 0xc0000) >> 6) + i * 64 + i] >>> (m >> 20);
	}

	// 128-texel rows: shade word g * 0xA00000, bits 21-22 pick the 16384-texel range, bits 23 up the shift.
	static int texel128(int[] t, int i) {
		// For i = 5, s = 0xA00000, which selects 0x200000 >> 7 = 16384 with a shift of 1: texel
		// 16384 + 5 * 129, shifted right by 1.
		int s = (i >> 2) * 0xA00000;
		return t[((s & 0x600000) >> 7) + i * 128 + i] >>> (s >> 23);
	}

	// Blending adds half of the pixel after the one written (the index is taken before the right side).
	static void check(int[] pixels, boolean blend, IntUnaryOperator colour) {
		int[] old = old(), exp = old.clone();
		for (int i = 0; i < N; i++)
			exp[OFF + i] = colour.applyAsInt(i) + (blend ? old[OFF + i + 1] >> 1 & 0x7f7f7f : 0);
		assertArrayEquals(exp, pixels);
	}

	@Test
	void textureRendererBlendsShadedTexels() {
		int[] t = texture(65536), p = old();
		TextureRenderer.drawSpan(0xA00000, 0, 16, 0, (byte) -59, p, 1, OFF, 0, N, 0, 0, 0, 16, t);
		check(p, true, i -> texel128(t, i));
	}

	@Test
	void widgetListReplacesWithShadedTexels() {
		int[] t = texture(65536), p = old();
		WidgetList.blitRow(0xA00000, 0, 0, (byte) 2, 0, N, OFF, 0, 0, t, 0, 16, 1, 16, p);
		check(p, false, i -> texel128(t, i));
	}

	@Test
	void textureMapperBlendsShadedTexels() {
		int[] t = texture(16384), p = old();
		TextureMapper.drawTexturedSpan(0, p, 0, 0, OFF, 0x50000, 100, 1, 16, 16, 0, t, N, 0, 0);
		check(p, true, i -> texel64(t, i));
	}

	@Test
	void spanRendererReplacesWithShadedTexels() {
		int[] t = texture(16384), p = old();
		SpanRenderer.drawSpanRow(0, p, 0, 0x50000, 1, 16, N, (byte) -25, 16, 0, 0, 0, 0, OFF, t);
		check(p, false, i -> texel64(t, i));
	}

	@Test
	void blitTexturedSkipsTexelsThatShadeToZero() {
		int[] t = texture(16384), p = old();
		t[2 * 65] = 0; // pixel 2, block 0
		t[4096 + 5 * 65] = 1; // pixel 5, block 1, shifted right by 1
		t[17 * 65] = 0; // pixel 17 in the tail, block 0
		GraphicsUtils.blitTextured(16, p, t, 0x50000, 0, 16, 1, 0, 0, 0, 0, true, 0, 0, OFF, N);
		int[] old = old();
		// A texel that shades to zero leaves the old pixel, and pixel 5's texel 1 shifted right by
		// 1 is zero, so it is skipped as well.
		check(p, false, i -> texel64(t, i) == 0 ? old[OFF + i] : texel64(t, i));
	}

	@Test
	void scanlinesTakeAPaletteColourPerFourPixels() {
		int[] palette = texture(256), p = old(), q = old();
		PacketStream.fillScanline(95, -N, 0, p, 0x40, OFF, palette, 0x100);
		// Each group of four pixels takes the next palette entry from entry 1, so pixel 24 takes
		// entry 24 / 4 + 1 = 7.
		check(p, false, i -> palette[1 + (i >> 2)]);
		ImageFeed.blendScanline(q, palette, -N, 0, 0x40, 0x100, OFF, 757828705);
		check(q, true, i -> palette[1 + (i >> 2)]);
	}
}
