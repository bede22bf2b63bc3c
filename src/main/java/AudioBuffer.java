/*
 * Mixes sample blocks for a tree of MixerNode sources and paces that mixing against a monotonic
 * clock. update is called periodically. It advances every node by elapsed time through
 * adjustBudget, grows capacity when the buffered target outruns it, and calls mixSamples in
 * 256-sample blocks until the target level is met. mixSamples periodically re-plans which nodes
 * are enabled, walking the tree through eight volume-ranked slot queues that it shares with
 * insertSlot, then asks the head node to render. update, setCurrent and close synchronize on the
 * instance, and mixSamples runs only inside update, so a head swap or close never happens mid-mix.
 */
import java.awt.Component;
import java.math.BigInteger;

class AudioBuffer {

	/**
	 * Each static counter on this and the following lines is incremented by its matching method on
	 * every call, across all instances.
	 */
	static int stepCount = 0;
	static int updateCount;
	static int adjustCount;
	static int insertCount;
	static int attachCount;
	static int setCurrentCount;
	static int setLimitCount;
	static int closeCount;
	static int capacityCount;
	static int resetCount;
	/**
	 * Set to null by any update call whose argument is not 1.
	 */
	static int [] sharedTable;
	static int lastValue;
	static int [] temp = new int [2048];
	static String []labels = new String [100];
	static BigInteger modulus = new BigInteger ("58778699976184461502525193738213253649000149147835990136706041084440742975821");
	int [] samples; // sample buffer filled by the mixer
	int capacity;
	/**
	 * Samples still to mix before mixSamples re-plans the node tree; each plan adds sampleRate >>
	 * 4, and it is floored at zero.
	 */
	private int budget = 0;
	private boolean fresh = true;
	int bufferedSamples;
	/**
	 * Cap on the isReady total summed during one plan; reaching it ends the plan early.
	 */
	private int limit = 32;
	private int lastPending = 0;
	/**
	 * Largest shortfall of targetLevel over capacity seen in the current 2000-unit window;
	 * lastPending holds the previous window's value.
	 */
	private int pending = 0;
	private int targetLevel = 0;
	/**
	 * Added to bufferedSamples when update decides how far ahead to mix.
	 */
	private int delta;
	private long nextDeadline = 0L;
	/**
	 * When non-zero, update skips mixing until the clock passes it, then restarts with setLimit
	 * and fresh set.
	 */
	private long waitUntil = 0L;
	/**
	 * Clock position up to which adjustBudget has advanced the nodes; it is also restamped after
	 * each mix.
	 */
	private long lastTime = MonotonicClock.nowMonotonic (-66);
	private boolean closed = false;
	private MixerNode head;
	/**
	 * Eight FIFO queues keyed by effective volume >> 5, each linked through nextInSlot, with head
	 * and tail kept in step; they are filled and emptied within a single plan.
	 */
	private MixerNode [] headSlots = new MixerNode [8];
	private MixerNode [] tailSlots = new MixerNode [8];

	public AudioBuffer () {
	}

	void reset () {
		try {
			resetCount++;
		}
		catch (RuntimeException e) {
			// Each method rethrows runtime failures wrapped with a label built from its arguments,
			// showing objects only as null or {...}.
			throw ExceptionWrapper.wrap (e, new StringBuffer ("qa.C(").append (')').toString ());
		}
	}

	/**
	 * Clears the output (twice the count in stereo) and, once budget reaches zero, rebuilds the
	 * enabled set. The head enters its volume's slot, and slots are drained from loudest downward.
	 * A node whose source weight exceeds the pass's baseWeight stays queued for a later, more
	 * lenient pass. Any other node is enabled, its readiness is added to readyTotal and to its
	 * source weight, and its children are queued at scaled volume.
	 */
	private final void mixSamples (int [] out, int requested) {
		int mixed = requested;
		if (TileMap.stereo) mixed <<= 1;
		ArrayUtil.clearInts (out, 0, mixed);
		budget -= requested;
		if (head != null && budget <= 0) {
			// The next plan is due after sampleRate >> 4 more samples; at 22050 that is 1378.
			budget += AudioConfig.sampleRate >> 4;
			FontGlyphs.traverse (false, head);
			insertSlot (head.getVolume (), head, (byte) 80);
			int readyTotal = 0;
			// Bit n set means slot n may still hold nodes; 255 marks all eight.
			int remaining = 255;
			int weightScale = 7;
			outer:
			while (remaining != 0) {
				int shift;
				int baseWeight;
				// For weightScale 7..0 a pass visits slot weightScale with baseWeight 0. Below
				// zero, -1 gives shift 3 and baseWeight 1, -4 gives shift 0 and baseWeight 1, and
				// -5 gives shift 3 and baseWeight 2, so deferred nodes are retried with a rising
				// threshold.
				if (weightScale < 0) {
					shift = weightScale & 3;
					baseWeight = - (weightScale >> 2);
				}
				else {
					shift = weightScale;
					baseWeight = 0;
				}
				// The mask 286331153 keeps every fourth bit, so one pass checks slot shift and
				// then slot shift + 4 with baseWeight one higher.
				for (int slotMask = remaining >>> shift & 286331153; slotMask != 0; baseWeight++, slotMask >>>= 4) {
					if ((slotMask & 1) != 0) {
						// Clear the slot's bit; it is set again if any node there is deferred.
						remaining &= ~ (1 << shift);
						MixerNode prev = null;
						MixerNode node = headSlots [shift];
						while (node != null) {
							Node src = node.source;
							if (src != null && src.weight > baseWeight) {
								remaining |= 1 << shift;
								prev = node;
								node = node.nextInSlot;
							}
							else {
								node.enabled = true;
								int additional = node.isReady ();
								readyTotal += additional;
								if (src != null) {
									src.weight += additional;
								}
								// Hitting limit abandons the plan; the cleanup loop below still
								// empties every queue.
								if (readyTotal >= limit) {
									break outer;
								}
								MixerNode child = node.firstChild ();
								if (child != null) {
									int parentVolume = node.effectiveVolume;
									while (child != null) {
										// The child's volume is scaled by the parent's volume /
										// 256. Parent volume 128 with volume 200 gives 100.
										insertSlot (parentVolume * child.getVolume () >> 8, child, (byte) 80);
										child = node.lastChild ();
									}
								}
								// Unlink the processed node, repairing the tail when it was last.
								MixerNode next = node.nextInSlot;
								node.nextInSlot = null;
								if (prev == null) {
									headSlots [shift] = next;
								}
								else {
									prev.nextInSlot = next;
								}
								if (next == null) {
									tailSlots [shift] = prev;
								}
								node = next;
							}
						}
					}
					shift += 4;
				}
				weightScale--;
			}
			// Empty every queue and break each nextInSlot link so no node carries a stale link
			// into the next plan.
			for (int slot = 0; slot < 8; slot++) {
				MixerNode node = headSlots [slot];
				headSlots [slot] = tailSlots [slot] = null;
				while (node != null) {
					MixerNode next = node.nextInSlot;
					node.nextInSlot = null;
					node = next;
				}
			}
		}
		if (budget < 0) budget = 0;
		// Rendering happens on every call, whether or not a plan ran.
		if (head != null) head.mixSamples (out, 0, requested);
		this.lastTime = MonotonicClock.nowMonotonic (-122);
	}

	/**
	 * Replaces the root node that mixSamples plans from and renders; the lock keeps it from
	 * changing during update.
	 */
	final synchronized void setCurrent (int clear, MixerNode newHead) {
		try {
			if (clear != 0) head = null;
			setCurrentCount++;
			head = newHead;
		}
		catch (RuntimeException e) {
			throw ExceptionWrapper.wrap (e, new StringBuffer ("qa.H(").append (clear).append (',').append (newHead != null ? "{...}" : "null").append (')').toString ());
		}
	}

	/**
	 * Removes this buffer from PacketBuffer.owner's two slots. If none remain, it asks the owner
	 * to stop, polls in 50-unit waits until running drops, then forgets the owner. A mode of at
	 * most 122 runs a last update, and after closed is set update returns at once.
	 */
	final synchronized void close (byte mode) {
		try {
			closeCount++;
			if (PacketBuffer.owner != null) {
				boolean allSlotsEmpty = true;
				for (int idx = 0; idx < 2; idx++) {
					if (this == PacketBuffer.owner.slots [idx]) PacketBuffer.owner.slots [idx] = null;
					if (PacketBuffer.owner.slots [idx] != null) allSlotsEmpty = false;
				}
				if (allSlotsEmpty) {
					PacketBuffer.owner.stopRequested = true;
					while (PacketBuffer.owner.running) FontGlyphs.process (false, 50L);
					PacketBuffer.owner = null;
				}
			}
			if (mode <= 122) update (-45);
			this.reset ();
			this.samples = null;
			this.closed = true;
		}
		catch (RuntimeException e) {
			throw ExceptionWrapper.wrap (e, new StringBuffer ("qa.J(").append (mode).append (')').toString ());
		}
	}

	void attach (Component component) throws Exception {
		try {
			attachCount++;
		}
		catch (RuntimeException e) {
			throw ExceptionWrapper.wrap (e, new StringBuffer ("qa.A(").append (component != null ? "{...}" : "null").append (')').toString ());
		}
	}

	/**
	 * The argument selects the clock tag (dummy ^ 91) and, when not 1, clears sharedTable.
	 */
	final synchronized void update (int dummy) {
		try {
			updateCount++;
			if (this.closed) return;
			long now = MonotonicClock.nowMonotonic (dummy ^ 91);
			try {
				// A gap over 500000 is cut to 500000. Each step then advances the nodes by 256
				// samples and lastTime by 256000 / sampleRate, e.g. 11 at 22050, until lastTime is
				// within 5000 of now.
				if (now > this.lastTime + 500000L) this.lastTime = -500000L + now;
				if (dummy != 1) sharedTable = null;
				while (now > this.lastTime + 5000L) {
					this.adjustBudget (true, 256);
					this.lastTime += 256000 / AudioConfig.sampleRate;
				}
			}
			catch (Exception ignored) {
				this.lastTime = now;
			}
			if (this.samples == null) return;
			try {
				if (this.waitUntil != 0L) {
					if (now < this.waitUntil) return;
					this.setLimit (this.capacity);
					this.waitUntil = 0L;
					this.fresh = true;
				}
				int available = this.getCapacity ();
				int demand = this.targetLevel - available;
				// Both sides are complemented, so this keeps pending as the larger of itself and
				// demand.
				if (~this.pending > ~demand) this.pending = demand;
				int buffered = this.bufferedSamples + this.delta;
				// Cap buffered so that buffered + 256 never exceeds the 16384 maximum capacity.
				if (256 + buffered > 16384) buffered = 16128;
				// Capacity grows in steps of 1024 up to 16384, e.g. 2048 with buffered 2000
				// becomes 3072. If it is still too small, buffered and delta are cut so one more
				// block fits.
				if (this.capacity < buffered + 256) {
					this.capacity += 1024;
					if (this.capacity > 16384) this.capacity = 16384;
					this.reset ();
					this.setLimit (this.capacity);
					available = 0;
					if (buffered + 256 > this.capacity) {
						buffered = this.capacity - 256;
						this.delta = buffered - this.bufferedSamples;
					}
					this.fresh = true;
				}
				// Mix 256-sample blocks until available reaches buffered; with available 0 and
				// buffered 600 that is three blocks.
				while (buffered > available) {
					this.mixSamples (this.samples, 256);
					available += 256;
					step ();
				}
				// This complemented compare is true once now passes nextDeadline. Two windows with
				// no shortfall pause output for 2000. Otherwise delta becomes the smaller of the
				// two windows' shortfalls.
				if (~now < ~this.nextDeadline) {
					if (!this.fresh) {
						if (this.pending == 0 && ~this.lastPending == -1) {
							this.reset ();
							this.waitUntil = now + 2000L;
							return;
						}
						this.delta = Math.min (this.lastPending, this.pending);
						this.lastPending = this.pending;
					}
					else this.fresh = false;
					this.nextDeadline = now + 2000L;
					this.pending = 0;
				}
				this.targetLevel = available;
			}
			catch (Exception e) {
				this.reset ();
				this.waitUntil = 2000L + now;
			}
		}
		catch (RuntimeException e) {
			throw ExceptionWrapper.wrap (e, new StringBuffer ("qa.F(").append (dummy).append (')').toString ());
		}
	}

	/**
	 * update treats the returned capacity as the level already available.
	 */
	int getCapacity () throws Exception {
		try {
			capacityCount++;
			return this.capacity;
		}
		catch (RuntimeException e) {
			throw ExceptionWrapper.wrap (e, new StringBuffer ("qa.B(").append (')').toString ());
		}
	}

	void setLimit (int requested) throws Exception {
		try {
			setLimitCount++;
		}
		catch (RuntimeException e) {
			throw ExceptionWrapper.wrap (e, new StringBuffer ("qa.E(").append (requested).append (')').toString ());
		}
	}

	/**
	 * Consumes steps samples of budget and advances the head's tree by the same amount; update
	 * always passes true, so the insertSlot call is skipped there.
	 */
	private final void adjustBudget (boolean ignore, int steps) {
		try {
			adjustCount++;
			if (!ignore) insertSlot (77, null, (byte) - 84);
			budget -= steps;
			// Complemented test for budget < 0.
			if (~budget > -1) budget = 0;
			if (head == null) return;
			head.advance (steps);
		}
		catch (RuntimeException e) {
			throw ExceptionWrapper.wrap (e, new StringBuffer ("qa.G(").append (ignore).append (',').append (steps).append (')').toString ());
		}
	}

	void step () throws Exception {
		try {
			stepCount++;
		}
		catch (RuntimeException e) {
			throw ExceptionWrapper.wrap (e, new StringBuffer ("qa.D(").append (')').toString ());
		}
	}

	static int orBits (int a, int b) {
		try {
			return a | b;
		}
		catch (RuntimeException e) {
			throw ExceptionWrapper.wrap (e, new StringBuffer ("qa.L(").append (a).append (',').append (b).append (')').toString ());
		}
	}

	/**
	 * Appends node to queue strength >> 5 (the shift count reduces to 5), so volumes 0..255 map to
	 * slots 0..7; volume 200 lands in slot 6. It stores strength as effectiveVolume, and any check
	 * other than 80 also sets delta to 44.
	 */
	private final void insertSlot (int strength, MixerNode node, byte check) {
		try {
			insertCount++;
			int slot = strength >> -1884367931;
			MixerNode tail = tailSlots [slot];
			if (tail != null) {
				tail.nextInSlot = node;
				if (client.flowFlag != 0) headSlots [slot] = node;
			} else headSlots [slot] = node;
			tailSlots [slot] = node;
			node.effectiveVolume = strength;
			if (check != 80) delta = 44;
		}
		catch (RuntimeException e) {
			throw ExceptionWrapper.wrap (e, new StringBuffer ("qa.I(").append (strength).append (',').append (node != null ? "{...}" : "null").append (',').append (check).append (')').toString ());
		}
	}
}
