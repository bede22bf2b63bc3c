/**
 * A shared static write cursor used while a glyph table is built.
 */
final class GlyphCursor {
	/** Next free byte of the glyph table SpanRenderer.buffer. */
	static int offset;
}
