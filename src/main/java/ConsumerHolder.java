/*
 * A static slot for one shared AWT image consumer, with no behaviour of its own.
 */
import java.awt.image.ImageConsumer;

final class ConsumerHolder {
	/** The one consumer of every ImageFeed, set by addConsumer. */
	static ImageConsumer consumer;
}
