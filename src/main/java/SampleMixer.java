/**
 * Mixes its active child nodes while running timed parser blocks kept in a pending list sorted by
 * depth. mixSamples and advance split each request at timeToNext, the depth of the first pending
 * block: children are mixed or advanced up to that point, then that block is parsed. elapsed
 * counts samples used since the pending depths were last reduced, and flushPending subtracts it
 * from every depth before the head block is read. A timeToNext of -1 means nothing is pending.
 * mixIn, advance and mixSamples are synchronized on the mixer, so they change this state one at a
 * time.
 */
final class SampleMixer extends MixerNode {
	final int isReady() {
		return 0;
	}

	private final synchronized void addNode(MixerNode node) {
		active.insert(6, node);
	}

	final synchronized void mixIn(ByteBuffer buffer, int firstDepth, int samplesPerBeat) {
		AbstractParser block = ParserFactory.create(buffer, firstDepth, samplesPerBeat);
		mixBlock(block);
		// The new block is executed once through mixBlock, then queued by its depth.
		insertSorted(pending.head.next, block);
	}

	private final void flushPending() {
		// Example: pending depths 100 and 150 with elapsed 100 become 0 and 50, and timeToNext
		// drops to 0. Resetting elapsed stops the same samples being subtracted twice.
		if (elapsed > 0) {
			for (AbstractParser block = (AbstractParser) pending.first(61); block != null; block = (AbstractParser) pending.nextNode(48))
				block.depth -= elapsed;
			timeToNext -= elapsed;
			elapsed = 0;
		}
	}

	final MixerNode lastChild() {
		return (MixerNode) active.nextNode(-91);
	}

	final synchronized void advance(int length) {
		for (;;) {
			if (timeToNext < 0) {
				advanceAll(length);
				break;
			}
			// Strictly less: a request that ends exactly on the event falls through, and the head
			// block is parsed.
			if (elapsed + length < timeToNext) {
				elapsed += length;
				advanceAll(length);
				break;
			}
			// Processes only up to the next event. For example, timeToNext 100, elapsed 40 and
			// length 256 advance 60 first, leaving 196.
			int chunk = timeToNext - elapsed;
			advanceAll(chunk);
			length -= chunk;
			elapsed += chunk;
			flushPending();
			AbstractParser block = (AbstractParser) pending.first(61);
			synchronized (block) {
				int nextDepth = block.parse(this);
				// A negative result finishes the block: it is unlinked and executed. Otherwise it
				// is rescheduled nextDepth samples ahead.
				if (nextDepth < 0) {
					block.depth = 0;
					mixBlock(block);
				} else {
					block.depth = nextDepth;
					insertSorted(block.next, block);
				}
			}
			if (length == 0)
				break;
		}
	}

	private final void advanceAll(int step) {
		MixerNode node = (MixerNode) active.first(61);
		for (/**/; node != null; node = (MixerNode) active.nextNode(-120))
			node.advance(step);
	}

	private final void mixBlock(AbstractParser block) {
		block.unlink((byte) -16);
		block.execute();
		// The list head is a sentinel, so head.next equal to head means nothing is pending.
		LinkedNode nextNode = pending.head.next;
		if (nextNode == pending.head)
			timeToNext = -1;
		else
			timeToNext = ((AbstractParser) nextNode).depth;
	}

	private final void mixAll(int[] samples, int offset, int length) {
		MixerNode node = (MixerNode) active.first(61);
		for (/**/; node != null; node = (MixerNode) active.nextNode(-118)) {
			node.mixOrAdvance(samples, offset, length);
		}
	}

	public SampleMixer() {
		active = new ResourceCache();
		pending = new ResourceCache();
		timeToNext = -1;
		elapsed = 0;
	}

	private final void insertSorted(LinkedNode at, AbstractParser block) {
		// Also skips entries with an equal depth, so a block goes after others due at the same
		// time. The walk ends at the sentinel head.
		while (at != pending.head && ((AbstractParser) at).depth <= block.depth)
			at = at.next;
		CacheFile.linkNode(block, 16711680, at);
		timeToNext = ((AbstractParser) pending.head.next).depth;
	}

	private ResourceCache active;

	private ResourceCache pending;
	private int timeToNext;
	private int elapsed;

	final synchronized void mixSamples(int[] samples, int offset, int length) {
		for (;;) {
			if (timeToNext < 0) {
				mixAll(samples, offset, length);
				break;
			}
			if (elapsed + length < timeToNext) {
				elapsed += length;
				mixAll(samples, offset, length);
				break;
			}
			int chunk = timeToNext - elapsed;
			mixAll(samples, offset, chunk);
			// offset moves forward so the next chunk mixes into the samples after those already
			// written.
			offset += chunk;
			length -= chunk;
			elapsed += chunk;
			flushPending();
			AbstractParser block = (AbstractParser) pending.first(61);
			synchronized (block) {
				int nextDepth = block.parse(this);
				if (nextDepth < 0) {
					block.depth = 0;
					mixBlock(block);
				} else {
					block.depth = nextDepth;
					insertSorted(block.next, block);
				}
			}
			if (length == 0)
				break;
		}
	}

	final MixerNode firstChild() {
		return (MixerNode) active.first(61);
	}
}
