/**
 * Listener type of TileIndex. Also holds the string writer that PacketBuffer uses.
 */
final class Model3D {

	/**
	 * Writes length characters of str, starting at str[offset], into buffer at position, one byte
	 * each, in the code of TextEncoder.encodeString that StringUtil.decodeString reads. Returns the
	 * number of bytes written.
	 */
	static final int writeEncoded(int position, int length, String str, byte check, int offset, byte[] buffer) {
		// offset + length must lie within str, or substring throws. The encoded bytes must fit in
		// buffer from position, or arraycopy throws.
		byte[] encoded = TextEncoder.encodeString(str.substring(offset, offset + length), (byte) 94);
		System.arraycopy(encoded, 0, buffer, position, length);
		return length;
	}

	public Model3D() {
	}
}
