/*
 * Drives CacheFile directly against one data file and one index file in a temporary folder, opened
 * the way ContentLoader opens them. It checks that entries written with writeData come back from
 * readBlock. Each test gets fresh files from open(), and close() closes both DiskFiles afterwards.
 * Entries are stored in chains of 520-byte sectors, each holding an 8-byte header and up to 512
 * data bytes.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DiskCacheTest {

	@TempDir
	Path dir;
	File dataPath;
	DiskFile data, index;
	StreamHandler dataStream, indexStream;
	CacheFile cache;

	// As ContentLoader opens the cache
	@BeforeEach
	void open() throws IOException {
		dataPath = dir.resolve("main_file_cache.dat").toFile();
		data = new DiskFile(dataPath, "rw", 0x7fffffffL);
		index = new DiskFile(dir.resolve("main_file_cache.idx0").toFile(), "rw", 1048576L);
		dataStream = new StreamHandler(data, 5200, 0);
		indexStream = new StreamHandler(index, 6000, 0);
		// The last argument caps the entry size, as the refused 1000001-byte write below shows.
		cache = new CacheFile(0, dataStream, indexStream, 1000000);
	}

	@AfterEach
	void close() throws IOException {
		data.close(1594);
		index.close(1594);
	}

	static byte[] bytes(int n, int seed) {
		byte[] b = new byte[n];
		for (int i = 0; i < n; i++)
			b[i] = (byte) (i * 31 + seed);
		return b;
	}

	@Test
	void writtenEntryReadsBack() {
		byte[] entry = bytes(100, 1);
		assertTrue(cache.writeData(3, 0, entry.length, entry));
		assertArrayEquals(entry, cache.readBlock(3, 18941));
		// entry 0's index slot exists but was never written; entry 7 lies past the index
		assertNull(cache.readBlock(0, 18941));
		assertNull(cache.readBlock(7, 18941));
		// a sector of another cache is refused
		assertNull(new CacheFile(1, dataStream, indexStream, 1000000).readBlock(3, 18941));
		assertThrows(WrappedException.class, () -> cache.writeData(4, 0, 1000001, new byte[1000001]));
	}

	@Test
	void entryOver512BytesSpansSectors() {
		byte[] big = bytes(1200, 2), small = bytes(10, 3);
		assertTrue(cache.writeData(1, 0, big.length, big));
		// sectors 1 to 3 of 520 bytes, the last holding an 8-byte header and 176 bytes
		assertEquals(3 * 520 + 8 + 176, dataPath.length());
		assertTrue(cache.writeData(2, 0, small.length, small));
		assertArrayEquals(big, cache.readBlock(1, 18941));
		assertArrayEquals(small, cache.readBlock(2, 18941));
	}

	@Test
	void rewriteReusesTheChainAndGrowsPastItsEnd() {
		assertTrue(cache.writeData(1, 0, 1200, bytes(1200, 4)));
		assertArrayEquals(bytes(1200, 4), cache.readBlock(1, 18941));
		long length = dataPath.length();
		assertTrue(cache.writeData(1, 0, 1000, bytes(1000, 5)));
		// The shorter rewrite reuses the existing chain, so the file does not grow; the 1600-byte
		// rewrite then extends past the chain's end.
		assertEquals(length, dataPath.length());
		assertArrayEquals(bytes(1000, 5), cache.readBlock(1, 18941));
		assertTrue(cache.writeData(1, 0, 1600, bytes(1600, 6)));
		assertArrayEquals(bytes(1600, 6), cache.readBlock(1, 18941));
	}
}
