/**
 * Working state of BZip2Decoder for one block, kept between its passes. The block's tt table is
 * HuffmanCodec.tt. Also holds the platform object and the loading-bar helpers.
 */
final class BZip2State {

	// input bit reader
	byte[] input;
	int inputPos;
	int bitBuffer;
	int bitCount;
	int bytesRead;

	// output of the final run-length stage
	byte[] output;
	int outIndex;
	int outLeft;
	int totalOut;
	byte runByte;
	int runCount;
	int curByte;
	int nblockUsed;
	int tPos;

	int blockSize100k;
	int blockSize;
	int origPtr;

	// symbol map
	boolean[] inUseGroups = new boolean[16];
	boolean[] inUse = new boolean[256];
	int nInUse;
	byte[] seqToUnseq = new byte[256];

	// Huffman tables: up to 6 of them over at most 258 symbols, selectors for 50-symbol groups
	byte[] selectorMtf = new byte[18002];
	byte[] selectors = new byte[18002];
	byte[][] codeLengths = new byte[6][258];
	int[][] limit = new int[6][258];
	int[][] base = new int[6][258];
	int[][] perm = new int[6][258];
	int[] minLens = new int[6];

	// move-to-front list in 16 runs of 16, and the symbol counts for the inverse transform
	byte[] mtfArray = new byte[4096];
	int[] mtfBase = new int[16];
	int[] charCounts = new int[256];
	int[] cumCounts = new int[257];

	static GameContext platform;

	/**
	 * True for the characters that WidgetList.normalizeChar folds to '_' (space, no-break space,
	 * '_', '-', and 'ß' when client.controlFlag is set): ContentLoader.sanitize trims them from a
	 * name's ends.
	 */
	static final boolean isSafeChar(char c, int check) {
		return WidgetList.normalizeChar((byte) 99, c) == '_';
	}

	/**
	 * Shows the current file's download progress ("<text> - 50%") on the loading bar, which stays
	 * at the overall percent StreamHandler.loadingPercent.
	 */
	static final void updateProgress(int percent, String message, byte check) {
		if (SpanRenderer.handle != null)
			SpanRenderer.handle.drawLoadingBar(StreamHandler.loadingPercent,
					message + ResourceCache.text + " - " + percent + "%");
	}

	/**
	 * Shows message followed by the current file's text ("Unpacking <text>") at the overall
	 * percent.
	 */
	static final void showStatus(int percent, String message, byte check) {
		if (SpanRenderer.handle != null)
			SpanRenderer.handle.drawLoadingBar(StreamHandler.loadingPercent, message + ResourceCache.text);
	}

	public BZip2State() {
	}
}
