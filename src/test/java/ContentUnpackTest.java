/*
 * Builds archive files by hand and checks that OptionMenu.unpackData unpacks them and that
 * ResourceCache.lookupEntry and WidgetList.readResource find their entries by name. A file is two
 * 24-bit big-endian sizes, the unpacked size and then the stored size, followed by the body. The
 * stored case has equal sizes, while the packed case has a smaller stored size and a bzip2 body.
 * The helpers text, bzip2, put24 and file produce these inputs.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream;
import org.junit.jupiter.api.Test;

class ContentUnpackTest {

	static byte[] text(int lines) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < lines; i++)
			s.append("line ").append(i * 7919 % 10007).append('\n');
		return s.toString().getBytes();
	}

	// BZip2Decoder reads the stream without its 4-byte "BZh1" header.
	static byte[] bzip2(byte[] data) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (BZip2CompressorOutputStream bz = new BZip2CompressorOutputStream(out, 1)) {
			bz.write(data);
		}
		byte[] b = out.toByteArray();
		// Dropping the first four bytes leaves the stream starting at its first block.
		return Arrays.copyOfRange(b, 4, b.length);
	}

	static void put24(ByteArrayOutputStream out, int v) {
		// Writes the low 24 bits of v high byte first; write keeps only the low 8 bits of each
		// shifted value, so 70000 gives 0x01, 0x11, 0x70.
		out.write(v >> 16);
		out.write(v >> 8);
		out.write(v);
	}

	static byte[] file(int size, byte[] body) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		put24(out, size);
		put24(out, body.length);
		out.write(body, 0, body.length);
		return out.toByteArray();
	}

	@Test
	void storedAndPackedFilesUnpack() throws IOException {
		byte[] body = text(8000); // over 65535 bytes, so the sizes use all three bytes
		assertArrayEquals(body, OptionMenu.unpackData(true, (byte) 118, file(body.length, body)));
		assertArrayEquals(body, OptionMenu.unpackData(true, (byte) 118, file(body.length, bzip2(body))));
	}

	@Test
	void archiveEntriesAreFoundByName() throws IOException {
		byte[] logo = "stored bytes".getBytes(), font = text(300), packed = bzip2(font);
		// count, then per entry: name hash, size, stored size; then the bodies in entry order
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { 0, 2, 0x00, 0x02, (byte) 0x96, 0x22 }); // "MAP" hashes to 0x29622
		put24(out, logo.length);
		put24(out, logo.length);
		out.write(new byte[] { 0x4d, (byte) 0x9d, 0x02, 0x0c }); // "HELLO WORLD"
		put24(out, font.length);
		put24(out, packed.length);
		out.write(logo);
		out.write(packed);
		byte[] archive = out.toByteArray();

		assertArrayEquals(logo, ResourceCache.lookupEntry(archive, false, 0, null, "map"));
		// The result is five bytes longer than the entry, matching the 5 passed in, so only its
		// first font.length bytes are compared with the text.
		byte[] found = WidgetList.readResource(archive, 106, 5, "Hello World");
		assertArrayEquals(font, Arrays.copyOf(found, font.length));
		assertEquals(font.length + 5, found.length);

		// A missing name gives null from readResource but a WrappedException from lookupEntry.
		assertNull(WidgetList.readResource(archive, 106, 0, "maps"));
		assertThrows(WrappedException.class, () -> ResourceCache.lookupEntry(archive, false, 0, null, "maps"));
	}
}
