/**
 * Yields a millisecond time that never decreases by adding a shared running offset to
 * System.currentTimeMillis under the class lock.
 */
public final class MonotonicClock {
	private static long lastMillis;
	private static long offsetMillis;

	private MonotonicClock() {
	}

	public static final synchronized long nowMonotonic(int check) {
		try {
			long currentTimeMillis = System.currentTimeMillis();
			int scratch = -91 % ((check - -22) / 44);
			// ~a < ~b means a > b; e.g. last 1000, now 990 adds 10, so the result repeats the
			// previous one.
			if (~MonotonicClock.lastMillis < ~currentTimeMillis)
				MonotonicClock.offsetMillis += -currentTimeMillis + MonotonicClock.lastMillis;
			MonotonicClock.lastMillis = currentTimeMillis;
			return currentTimeMillis + MonotonicClock.offsetMillis;
		} catch (RuntimeException e) {
			throw e;
		}
	}
}
