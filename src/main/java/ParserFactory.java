/**
 * Makes the parser blocks that SampleMixer.mixIn schedules.
 */
final class ParserFactory {

	/**
	 * Returns a block over buffer whose first depth is firstDepth. Each parse reads the next unsigned
	 * byte of buffer.data (position runs from offset to offset + length) as the number of beats
	 * to the next event and returns beats * samplesPerBeat samples, or -1 once the buffer is used up.
	 */
	static final AbstractParser create(ByteBuffer buffer, int firstDepth, int samplesPerBeat) {
		BeatParser parser = new BeatParser(buffer, samplesPerBeat);
		parser.depth = firstDepth;
		return parser;
	}

	private ParserFactory() {
	}

	private static final class BeatParser extends AbstractParser {

		private final ByteBuffer buffer;
		private final int samplesPerBeat;

		BeatParser(ByteBuffer buffer, int samplesPerBeat) {
			this.buffer = buffer;
			this.samplesPerBeat = samplesPerBeat;
		}

		final int parse(SampleMixer mixer) {
			ByteBuffer b = buffer;
			// A buffer with no data, or a position outside offset to offset + length, ends the
			// block with -1, and so does reaching its end.
			if (b.data == null || b.position < b.offset || b.position >= b.offset + b.length)
				return -1;
			// For example, byte 3 with samplesPerBeat 100 gives 300 samples, while byte 0 gives 0,
			// an event with no gap.
			return (b.data[b.position++] & 0xff) * samplesPerBeat;
		}

		final void execute() {
			// parse only advances position; marking the buffer dirty happens only when the block
			// is executed.
			buffer.dirty = true;
		}
	}
}
