/*
 * Checks string helpers by hand-worked values: base-37 name hashing, name sanitising, amount
 * formatting, a literal replace-all, the one-byte text encoding and decoding, a CRC-32 over a byte
 * range, and the text of a wrapped exception's trace. The CRC is compared against
 * java.util.zip.CRC32.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.util.Random;
import java.util.zip.CRC32;
import org.junit.jupiter.api.Test;

class NamesAndTextTest {

	@Test
	void nameHashIgnoresCaseAndSymbolsAtTheEnds() {
		// Letters count from 1 ('b' = 2, 'o' = 15) and the trailing '_' adds nothing, so "Bob_"
		// gives 2 * 1369 + 15 * 37 + 2 = 3295.
		assertEquals(2 * 37 * 37 + 15 * 37 + 2, StringUtil.hashName(true, "Bob_"));
		assertEquals(StringUtil.hashName(true, "bob"), StringUtil.hashName(true, " BOB!"));
	}

	@Test
	void nameHashPlacesSpacesAndDigitsAndKeepsTwelveCharacters() {
		// "ab" gives 1 * 37 + 2 = 39, and "a-b" gives 1371 = 1 * 1369 + 0 * 37 + 2, so an inner
		// '-' counts as 0.
		assertEquals(39, StringUtil.hashName(true, "ab"));
		assertEquals(1371, StringUtil.hashName(true, "a-b"));
		// '0' is 27 and '9' is 36, so digits follow the 26 letters.
		assertEquals(27 * 37 + 36, StringUtil.hashName(true, "09"));
		// Thirteen nines hash as twelve, because only twelve characters are kept.
		assertEquals(6582952005840035280L, StringUtil.hashName(true, "9999999999999"));
	}

	@Test
	void sanitizeTrimsFoldsAndLimitsLength() {
		assertEquals("elan_x", ContentLoader.sanitize(" _\u00c9lan-x- ", (byte) -4));
		assertEquals("abcdefghijkl", ContentLoader.sanitize("ABCDEFGHIJKL", (byte) -4));
		// The length is taken before filtering, so twelve characters may leave one.
		assertEquals("a", ContentLoader.sanitize("a!!!!!!!!!!!", (byte) -4));
		assertNull(ContentLoader.sanitize("abcdefghijklm", (byte) -4));
		// Input that leaves nothing after trimming and filtering gives null.
		assertNull(ContentLoader.sanitize(" _ ", (byte) -4));
		assertNull(ContentLoader.sanitize("!?!", (byte) -4));
	}

	@Test
	void amountsShowThousandsAndMillions() {
		assertEquals("999", BufferedSocketStream.formatAmount(false, 999));
		assertEquals("@cya@1K @whi@(1,000)", BufferedSocketStream.formatAmount(false, 1000));
		assertEquals("@cya@999K @whi@(999,999)", BufferedSocketStream.formatAmount(false, 999999));
		// From a million up only whole millions are shown in front, so 1234567890 gives "1,234
		// million"; amounts from 1000 to 999999 show whole thousands.
		assertEquals("@gre@1 million @whi@(1,000,000)", BufferedSocketStream.formatAmount(false, 1000000));
		assertEquals("@gre@1,234 million @whi@(1,234,567,890)", BufferedSocketStream.formatAmount(false, 1234567890));
	}

	@Test
	void replaceAllDoesNotRescanWhatItInserted() {
		assertEquals("a%3ab%3a", HuffmanCodec.replaceAll((byte) 25, ":", "%3a", "a:b:"));
		// Scanning resumes after each inserted copy, so the new 'a's are never replaced again and
		// "aba" becomes "aabaa".
		assertEquals("aabaa", HuffmanCodec.replaceAll((byte) 25, "a", "aa", "aba"));
		assertEquals("none", HuffmanCodec.replaceAll((byte) 25, "@", "%40", "none"));
	}

	@Test
	void oneByteTextRoundTrips() {
		StringBuilder sb = new StringBuilder();
		for (char c = 1; c <= 255; c++)
			if (c < 128 || c >= 160)
				sb.append(c);
		// The characters skipped by the first loop come in through cp1252Chars, whose zero entries
		// are left out.
		for (char c : PacketStream.cp1252Chars)
			if (c != 0)
				sb.append(c);
		String text = sb.toString();
		byte[] bytes = TextEncoder.encodeString(text, (byte) 94);
		assertEquals(text.length(), bytes.length);
		assertEquals(text, StringUtil.decodeString(121, bytes.length, bytes, 0));
		// Unknown characters become '?', zero bytes are dropped and an unused cp1252 slot reads '?'.
		assertArrayEquals(new byte[] { '?', '?' }, TextEncoder.encodeString("\0\u0100", (byte) 94));
		// Decoding 4 bytes from offset 1: 72 gives 'H', 0 is dropped, 105 gives 'i' and 0x81 gives
		// '?'.
		assertEquals("Hi?", StringUtil.decodeString(121, 4, new byte[] { 9, 72, 0, 105, (byte) 0x81 }, 1));
	}

	@Test
	void crcMatchesJavaCrc32OverARange() {
		byte[] data = new byte[300];
		new Random(5).nextBytes(data);
		CRC32 crc = new CRC32();
		crc.update(data, 7, 250);
		// crc32 takes an end index rather than a length, so 7 to 257 covers the same 250 bytes as
		// update(data, 7, 250), and an empty range gives 0.
		assertEquals((int) crc.getValue(), TextEncoder.crc32(data, 7, 257, -122));
		assertEquals(0, TextEncoder.crc32(data, 7, 7, -122));
	}

	@Test
	void wrappedExceptionTraceListsTagsFramesAndMessage() throws Exception {
		IllegalStateException boom = new IllegalStateException("boom");
		boom.setStackTrace(new StackTraceElement[] { new StackTraceElement("Foo", "bar", "Foo.java", 42),
				new StackTraceElement("Baz", "qux", null, -2) });
		RuntimeException wrapped = ExceptionWrapper.wrap(ExceptionWrapper.wrap(boom, "a.B(1)"), "c.D()");
		// Tags from nested wraps come innermost first, then each frame as class.method with :line
		// when it has one, then the exception's own text.
		assertEquals("a.B(1) c.D() | Foo.bar:42 Baz.qux | java.lang.IllegalStateException: boom",
				BufferedSocketStream.stackTraceToString((byte) -112, wrapped));
	}
}
