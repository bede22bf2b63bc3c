/**
 * Linked node with a weight that mixSamples compares and raises.
 */
abstract class Node extends LinkedNode {
	int weight;

	public Node() {
	}
}
