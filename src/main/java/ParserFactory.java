/**
 * Makes the parser blocks that SampleMixer.mixIn schedules.
 */
final class ParserFactory {

	/**
	 * Returns a block over buffer whose first depth is qm. Each parse reads the next unsigned
	 * byte of buffer.data (position runs from offset to offset + length) as the number of beats
	 * to the next event and returns beats * spb samples, or -1 once the buffer is used up.
	 */
	static final AbstractParser create(ByteBuffer buffer, int qm, int spb) {
		BeatParser parser = new BeatParser(buffer, spb);
		parser.depth = qm;
		return parser;
	}

	private ParserFactory() {
	}

	private static final class BeatParser extends AbstractParser {

		private final ByteBuffer buffer;
		private final int spb;

		BeatParser(ByteBuffer buffer, int spb) {
			this.buffer = buffer;
			this.spb = spb;
		}

		final int parse(SampleMixer mixer) {
			ByteBuffer b = buffer;
			if (b.data == null || b.position < b.offset || b.position >= b.offset + b.length)
				return -1;
			return (b.data[b.position++] & 0xff) * spb;
		}

		final void execute() {
			buffer.dirty = true;
		}
	}
}
