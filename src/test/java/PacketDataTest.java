/*
 * Checks PacketBuffer's writers against its readers: signed and unsigned bytes, shorts, ints and
 * longs, one-or-two-byte small values, two cp1252 string forms, an RSA-encrypted block and a CRC
 * trailer. It also checks BitBuffer's bit reads. reader() copies what was written, via
 * toByteArray, into a new buffer at position 0. assertRefused expects a WrappedException whose
 * original field holds an exception of the given class.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import org.junit.jupiter.api.Test;

class PacketDataTest {

	private static PacketBuffer reader(PacketBuffer written) {
		return new PacketBuffer(written.toByteArray((byte) 20));
	}

	private static void assertRefused(Class<?> cause, Runnable call) {
		WrappedException e = assertThrows(WrappedException.class, call::run);
		assertInstanceOf(cause, e.original);
	}

	@Test
	void packetWrittenThenReadBack() {
		PacketBuffer w = new PacketBuffer(64);
		w.writeByte(200, -1);
		w.writeShortValue(0xfffe, true);
		w.writeInt(0x89abcdef, (byte) -70);
		w.writeInt(0x01234567, (byte) -70);
		w.writeInt(0x89abcdef, (byte) -70);
		w.writeSmallValue(41, 300);
		w.writeJagString("Hi \u20ac\u00e9", -26322);
		w.writeBytes(1, true, 2, new byte[] { 9, 8, 7 });
		PacketBuffer r = reader(w);
		// 200 read as a signed byte is 200 - 256 = -56, and 0xfffe read as a signed short is -2.
		assertEquals(-56, r.readByte(true));
		assertEquals(-2, r.readShort((byte) -60));
		assertEquals(0x89abcdef, r.readInt(119));
		// The first 0x89abcdef was read alone; the next two ints, written high first, read back as
		// the single long 0x0123456789abcdef.
		assertEquals(0x0123456789abcdefL, r.readLong((byte) -10));
		// 300 is over 127, so it was written in two bytes, 0x81 0x2c.
		assertEquals(300, r.readSmartOrShort((byte) 74));
		assertEquals("Hi \u20ac\u00e9", r.readJagString(-1));
		// writeBytes sent two bytes from offset 1, so only 8 and 7 arrive and 9 is never sent.
		assertEquals(8, r.readUnsignedByte((byte) 67));
		assertEquals(7, r.readUnsignedByte((byte) 67));
		// Matching positions show every written byte was read, no more and no fewer.
		assertEquals(w.position, r.position);
	}

	@Test
	void bytesShortsAndLongsSignedAndUnsigned() {
		PacketBuffer w = new PacketBuffer(32);
		w.writeByte(-1, -1);
		for (int v : new int[] { 0x7fff, 0x8000, 0xfffe })
			w.writeShortValue(v, true);
		w.writeInt(0xfedcba98, (byte) -70);
		w.writeInt(0x76543210, (byte) -70);
		PacketBuffer r = reader(w);
		assertEquals(255, r.readUnsignedByte((byte) 67));
		assertEquals(32767, r.readShort((byte) -60));
		assertEquals(-32768, r.readShort((byte) -60));
		assertEquals(0xfffe, r.readUnsignedShort(78));
		// The two ints join into 0xfedcba9876543210, a negative Java long.
		assertEquals(0xfedcba9876543210L, r.readLong((byte) -10));
	}

	@Test
	void smallValuesTakeOneOrTwoBytesAndRefuseOutOfRange() {
		PacketBuffer w = new PacketBuffer(16);
		int[] values = { 0, 127, 128, 300, 32767 };
		for (int v : values)
			w.writeSmallValue(41, v);
		byte[] sent = w.toByteArray((byte) 20);
		// Values 0 to 127 take one byte; 128 to 32767 take two as 0x8000 + v, so 128 gives 0x80
		// 0x80, 300 gives 0x81 0x2c and 32767 gives 0xff 0xff.
		assertArrayEquals(new byte[] { 0, 127, (byte) 0x80, (byte) 0x80, (byte) 0x81, 0x2c, (byte) 0xff, (byte) 0xff }, sent);
		PacketBuffer r = new PacketBuffer(sent);
		for (int v : values)
			assertEquals(v, r.readSmartOrShort((byte) 74));
		// Values outside 0..32767 are refused by the writer.
		assertRefused(IllegalArgumentException.class, () -> w.writeSmallValue(41, -1));
		assertRefused(IllegalArgumentException.class, () -> w.writeSmallValue(41, 32768));
	}

	@Test
	void stringFormsKeepCp1252AndRefuseNul() {
		PacketBuffer w = new PacketBuffer(32);
		w.writeString("\u2122\u0153\u00ff\u0100", (byte) 56);
		byte[] sent = w.toByteArray((byte) 20);
		// No leading 0, only the terminator; a char with no one-byte code becomes '?'.
		assertArrayEquals(new byte[] { (byte) 0x99, (byte) 0x9c, (byte) 0xff, '?', 0 }, sent);
		// Decoding only 4 bytes leaves out the terminator.
		assertEquals("\u2122\u0153\u00ff?", StringUtil.decodeString(121, 4, sent, 0));
		// Read in the other string form, which starts with the 0 that these bytes lack, the same
		// bytes are refused.
		assertRefused(IllegalStateException.class, () -> new PacketBuffer(sent).readJagString(-1));
		// A NUL inside the text is refused by both writers, since a 0 byte ends a string.
		assertRefused(IllegalArgumentException.class, () -> w.writeString("\0ab", (byte) 56));
		assertRefused(IllegalArgumentException.class, () -> w.writeJagString("\0ab", -26322));
	}

	@Test
	void rsaBlockDecryptsBackToWhatWasWritten() throws Exception {
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(1024);
		KeyPair keys = gen.generateKeyPair();
		RSAPublicKey pub = (RSAPublicKey) keys.getPublic();
		PacketBuffer w = new PacketBuffer(200);
		w.writeByte(10, -1);
		w.writeInt(0x89abcdef, (byte) -70);
		w.writeJagString("secret", -26322);
		// plain holds the bytes as written; writeRsaBlock then rewrites the buffer as a length
		// byte followed by the encrypted block.
		byte[] plain = w.toByteArray((byte) 20);
		w.writeRsaBlock(pub.getPublicExponent(), pub.getModulus(), 1466405008);
		PacketBuffer r = reader(w);
		byte[] block = new byte[r.readUnsignedByte((byte) 67)];
		assertEquals(block.length + 1, w.position);
		System.arraycopy(r.buffer, 1, block, 0, block.length);
		BigInteger d = ((RSAPrivateKey) keys.getPrivate()).getPrivateExponent();
		// plain begins with 10 rather than 0, so toByteArray on the decrypted value gives back
		// exactly those bytes.
		assertArrayEquals(plain, new BigInteger(block).modPow(d, pub.getModulus()).toByteArray());
	}

	@Test
	void crcTrailerAcceptsGoodAndRejectsBad() {
		PacketBuffer w = new PacketBuffer(16);
		w.writeInt(12345, (byte) -70);
		w.writeString("crc", (byte) 56);
		// The CRC covers the 8 bytes written so far (the int, then "crc" and its terminator) and
		// is appended as a fifth int, making 12 bytes.
		w.writeInt(TextEncoder.crc32(w.buffer, 0, w.position, -122), (byte) -70);
		byte[] sent = w.toByteArray((byte) 20);
		PacketBuffer good = new PacketBuffer(sent.clone());
		good.position = sent.length;
		// checkCrc is given the position at the end of the trailer and leaves it there when the
		// CRC matches.
		assertTrue(good.checkCrc(false));
		assertEquals(sent.length, good.position);
		// Flipping a bit inside the first int makes the stored CRC no longer match.
		sent[2] ^= 1;
		PacketBuffer bad = new PacketBuffer(sent);
		bad.position = sent.length;
		assertFalse(bad.checkCrc(false));
	}

	@Test
	void bitReadsCrossByteEdges() {
		BitBuffer b = new BitBuffer(9);
		b.writeByte(1, -1);
		for (int v : new int[] { 0b10110011, 0b01011100, 0xff, 0x12, 0x34, 0x56, 0x78, 0x9a })
			b.writeByte(v, -1);
		b.position = 1;
		b.mark((byte) -50);
		// Bits come most significant first: 10110011 gives 101, then its remaining 10011 joins the
		// next byte's leading 01 to form 1001101.
		assertEquals(0b101, b.readBits(3, -1138));
		assertEquals(0b1001101, b.readBits(7, -1138));
		assertEquals(0b011100, b.readBits(6, -1138));
		assertEquals(0xff, b.readBits(8, -1138));
		assertEquals(1, b.readBits(4, -1138));
		// After the 4 bits taken from 0x12, the 32-bit read takes its low 2, then 0x34, 0x56, 0x78
		// and the high 9 of 0x9a.
		assertEquals(0x23456789, b.readBits(32, -1138));
		assertEquals(8 + 60, b.getBitPosition((byte) 8));
		// Bit 68 is partway into byte 8, so moving to the next byte gives position 9.
		b.gotoNextByte((byte) -125);
		assertEquals(9, b.position);
	}
}
