/**
 * Linked node base whose subclasses parse from a SampleMixer, then execute.
 */
abstract class AbstractParser extends LinkedNode {

	abstract int parse(SampleMixer mixer);

	abstract void execute();

	int depth;

	public AbstractParser() {
	}
}
