/**
 * Validates a sample rate and stores it, with a thread priority and stereo flag, in static fields
 * of other classes.
 */
final class RenderConfig {

	static int configureCount;
	static int[] blockA;
	static int[] blockB;
	static int[] blockC;

	static final void configure(
		int threadPriority, int checkA, int sampleRate,
		boolean stereo) {
		try {
			configureCount++;
			if (checkA != -30638)
				configure(-34, -48, -94, false);
			// XOR with all ones gives -x-1, so rates 8000 to 48000 inclusive pass, while 7999 or
			// 48001 throws.
			if ((sampleRate ^ 0xffffffff) > -8001
				|| (sampleRate ^ 0xffffffff) < -48001)
				throw new IllegalArgumentException();
			AudioConfig.sampleRate = sampleRate;
			TextureRenderer.threadPriority = threadPriority;
			TileMap.stereo = stereo;
		} catch (RuntimeException runtimeexception) {
			throw ExceptionWrapper.wrap(runtimeexception,
				("oa.A(" + threadPriority + ',' + checkA + ',' + sampleRate + ','
					+ stereo + ')'));
		}
	}
}
