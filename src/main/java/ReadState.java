/**
 * A shared static read cursor, with no behaviour of its own.
 */
final class ReadState {
	/** Read position of LinkedNode.readString in GraphicsUtils.scratchBuffer. */
	static int position;
}
