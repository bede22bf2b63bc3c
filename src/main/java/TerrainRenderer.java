/**
 * Shared static per-font flags read by the text drawing code.
 */
final class TerrainRenderer {
	/** One flag per font: set when a glyph of it has partly covered pixels. */
	static boolean[] antialiased = new boolean[50];
}
