/**
 * Listener type of TileIndex. Also holds the string writer that PacketBuffer uses.
 */
final class Model3D {

	/**
	 * Writes length characters of str, starting at str[offset], into buffer at position, one byte
	 * each, in the code that TextEncoder.encodeString makes and StringUtil.decodeString reads:
	 * 1-127 and 160-255 as themselves, the Windows-1252 characters of PacketStream.cp1252Chars as
	 * 128-159, anything else as '?'. Returns the number of bytes written.
	 */
	static final int writeUtf8(int position, int length, String str, byte check, int offset, byte[] buffer) {
		for (int i = 0; i < length; i++) {
			char c = str.charAt(offset + i);
			byte code = (byte) '?';
			if ((c > 0 && c < 128) || (c >= 160 && c <= 255)) {
				code = (byte) c;
			} else if (c != 0) {
				for (int j = 0; j < 32; j++)
					if (PacketStream.cp1252Chars[j] == c) {
						code = (byte) (128 + j);
						break;
					}
			}
			buffer[position + i] = code;
		}
		return length;
	}

	public Model3D() {
	}
}
