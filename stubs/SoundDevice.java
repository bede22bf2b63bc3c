import java.awt.Component;

/*
 * Stand-in for the sound device: the ComponentHandler that GameContext hands to WidgetSlot, used
 * where no javax.sound line exists. It plays nothing: the frames WidgetSlot hands it are queued
 * per slot and drained in real time at the rate it was opened with, so getValue reports the
 * frames still queued, as a line would.
 */
final class SoundDevice implements ComponentHandler {
	private int rate;
	private boolean stereo;
	private final int[] queued = new int[2];
	private final long[] drainedAt = new long[2];

	/** Opens the device (WidgetSlot.attach): the rate in Hz, stereo or mono. */
	public synchronized void handleComponent(int rate, Component component, boolean stereo, byte check) {
		this.rate = rate;
		this.stereo = stereo;
	}

	/** Opens slot with room for limit frames (WidgetSlot.setLimit), empty. */
	public synchronized void dispatch(int slot, int limit, int check) {
		queued[slot] = 0;
	}

	/** Queues a block of samples, interleaved when stereo (WidgetSlot.step). */
	public synchronized void fillArray(int slot, int[] samples) {
		drain(slot);
		queued[slot] += stereo ? samples.length / 2 : samples.length;
	}

	/** Drops what slot holds (WidgetSlot.reset). */
	public synchronized void update(int check, int slot) {
		queued[slot] = 0;
	}

	/** The frames of slot still queued (WidgetSlot.getCapacity). */
	public synchronized int getValue(int slot, int check) {
		drain(slot);
		return queued[slot];
	}

	public void setByteValue(byte value, int off) {
	}

	/** Takes off the frames played since the last drain; an empty slot waits from now. */
	private void drain(int slot) {
		long now = System.nanoTime();
		if (queued[slot] > 0) {
			long played = (now - drainedAt[slot]) * rate / 1000000000L;
			if (played < queued[slot]) {
				queued[slot] -= played;
				drainedAt[slot] += played * 1000000000L / rate;
				return;
			}
			queued[slot] = 0;
		}
		drainedAt[slot] = now;
	}
}
