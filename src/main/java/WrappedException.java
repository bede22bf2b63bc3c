/**
 * A runtime failure with the trail of method tags it passed through, read by
 * BufferedSocketStream.stackTraceToString.
 */
final class WrappedException extends RuntimeException {
	String description;
	/**
	 * original is the first cause; later wraps keep it and only lengthen description.
	 */
	Throwable original;

	WrappedException(Throwable original, String description) {
		this.original = original;
		this.description = description;
	}
}
