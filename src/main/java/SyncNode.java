/**
 * Field holder; version and value are volatile for cross-thread visibility.
 */
public class SyncNode {

	public volatile int version = 0;
	public int count;
	public volatile Object value;
	SyncNode parent;
	int index;
	Object payload;
}
