final class AudioConfig {
	/** Output rate in Hz, set by RenderConfig.configure; 0 until then. */
	static int sampleRate;
}
