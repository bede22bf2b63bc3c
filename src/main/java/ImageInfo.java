/**
 * Static slots shared between image decoding and chat text handling.
 */
final class ImageInfo {
	/** Width of the image CacheFile.decodeImage is producing. */
	static int width;
	/** The chat text codec, registered by TrigTables.initContext. */
	static HuffmanCodec codec;
}
