/**
 * Allocates a zero-filled byte array of the given size; a negative size throws
 * NegativeArraySizeException.
 */
final class Buffers {

	static final byte[] allocate(int size, int check) {
		return new byte[size];
	}
}
