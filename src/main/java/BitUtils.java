/**
 * Returns the bitwise AND of two ints; for example, 12 and 10 give 8.
 */
final class BitUtils {

	static final int bitwiseAnd(int a, int b) {
		return a & b;
	}
}
