/**
 * Base for mixer nodes: mixOrAdvance lets an enabled node add its output to samples, while a
 * disabled node only advances by length so its position still moves.
 */
abstract class MixerNode extends LinkedNode {
	volatile boolean enabled;

	public MixerNode() {
		enabled = true;
	}

	abstract int isReady();

	int getVolume() {
		return 255;
	}

	abstract void advance(int length);

	abstract void mixSamples(int[] samples, int offset, int length);

	final void mixOrAdvance(int[] samples, int offset, int length) {
		if (enabled) {
			mixSamples(samples, offset, length);
		} else {
			advance(length);
		}
	}

	MixerNode nextInSlot;

	int effectiveVolume;

	abstract MixerNode firstChild();

	Node source;

	abstract MixerNode lastChild();
}
