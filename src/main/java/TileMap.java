/*
 * Static shared state: a stereo flag, the content base URL and a one-sector scratch buffer.
 */
import java.net.URL;

final class TileMap {
	static boolean stereo;
	/** Base URL of the content server, set by ContentLoader.loadCrcFile. */
	static URL contentBaseUrl;
	/** Sector and index scratch space of CacheFile: one 520-byte sector. */
	static byte[] scratchBuffer = new byte[520];
}
