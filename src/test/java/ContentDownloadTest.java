/*
 * Exercises the content download path end to end against a local ContentServer serving
 * stubs/content, with a GameContext whose disk cache lives in a temporary folder. start() must run
 * first in each test, since it sets the shared static platform and the base URL that loadCrcFile
 * and downloadContent read. One test checks that a download replaces a stale cache entry and is
 * later served from disk alone. The other checks that a tampered CRC file, or an entry that never
 * matches its CRC, is refused with an IOException.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ContentDownloadTest {
	@TempDir
	File cacheFolder;

	ContentServer start() throws IOException {
		BZip2State.platform = new GameContext(null, cacheFolder);
		// Port 0 lets the server pick a free port, and port() reports the one it bound so the URL
		// below follows it.
		ContentServer server = new ContentServer(0, new File("stubs/content"));
		TileMap.contentBaseUrl = new URL("http://127.0.0.1:" + server.port() + "/");
		return server;
	}

	@Test
	void downloadLandsInTheDiskCacheAndIsReadBackWithoutTheServer() throws Exception {
		ContentServer server = start();
		// a shown shell, so the loading bar is drawn as the download goes
		Frame frame = new Frame();
		Canvas shell = new Canvas();
		frame.add(shell);
		frame.setSize(400, 300);
		frame.setVisible(true);
		try {
			ContentLoader.loadCrcFile(TileMap.contentBaseUrl, 315, shell);
			StringUtil.cache.writeData(0, 0, 3, new byte[] { 1, 2, 3 }); // a stale copy: its CRC does not match
			byte[] data = GameFrame.downloadContent(10, "Chat system", false, 0);
			assertArrayEquals(Files.readAllBytes(Paths.get("stubs/content/0/huffman")),
					ResourceCache.lookupEntry(data, false, 0, null, "huffman"));
			// The archive bytes the server sent are now in cache slot 0, replacing the three stale
			// bytes.
			assertArrayEquals(server.files[0], StringUtil.cache.readBlock(0, 18941));

			server.stop();
			// With the server stopped and the in-memory copy of entry 0 cleared, only the disk
			// cache can supply the data, so equal bytes show it passed the CRC check.
			ExceptionWrapper.contentCache[0] = null;
			assertArrayEquals(data, GameFrame.downloadContent(10, "Chat system", false, 0));
		} finally {
			frame.dispose();
		}
	}

	@Test
	void aBadCrcFileOrAFileThatNeverMatchesItsCrcIsRefused() throws Exception {
		ContentServer server = start();
		try {
			// Flipping one bit of the CRC file breaks its own check; the second flip restores it
			// before the real load.
			server.crcFile[51] ^= 1;
			IOException bad = assertThrows(IOException.class, () -> ContentLoader.loadCrcFile(TileMap.contentBaseUrl, 315, null));
			assertEquals("Invalid CRC in CRC check file", bad.getMessage());

			server.crcFile[51] ^= 1;
			ContentLoader.loadCrcFile(TileMap.contentBaseUrl, 315, null);
			ByteTable.crcs[1] ^= 1;
			int downloads = ImageFeed.downloadCount;
			IOException never = assertThrows(IOException.class, () -> GameFrame.downloadContent(20, "Textures", false, 1));
			// the length and first five bytes of the last try: an empty archive, stored
			assertEquals("Couldn't download file #1: crc=" + ByteTable.crcs[1] + " len=8 0 0 2 0 0", never.getMessage());
			// Three more counted downloads show every try was made before the throw.
			assertEquals(downloads + 3, ImageFeed.downloadCount);
		} finally {
			server.stop();
		}
	}
}
