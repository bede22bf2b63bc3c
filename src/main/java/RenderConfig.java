final class RenderConfig {

	static int configureCount;
	static int[] blockA;
	static int[] blockB;
	static int[] blockC;

	static final void configure(
		int textureBudget, int checkA, int sampleRate,
		boolean loadingComplete) {
		try {
			configureCount++;
			if (checkA != -30638)
				configure(-34, -48, -94, false);
			// Accepts 8000 to 48000 Hz inclusive. The check comes before any assignment, so a
			// rejected rate leaves all three settings unchanged.
			if ((sampleRate ^ 0xffffffff) > -8001
				|| (sampleRate ^ 0xffffffff) < -48001)
				throw new IllegalArgumentException();
			AudioConfig.sampleRate = sampleRate;
			TextureRenderer.spare = textureBudget;
			TileMap.loadingComplete = loadingComplete;
		} catch (RuntimeException runtimeexception) {
			throw ExceptionWrapper.wrap(runtimeexception,
				("oa.A(" + textureBudget + ',' + checkA + ',' + sampleRate + ','
					+ loadingComplete + ')'));
		}
	}
}
