/*
 * Stand-in for the sound device: a placeholder until the real stand-in is written.
 */
final class SoundDevice implements ComponentHandler {
	public int getValue(int index, int above) { return 0; }
	public void fillArray(int offset, int[] array) {}
	public void setByteValue(byte value, int off) {}
	public void dispatch(int opcode, int a0, int a1) {}
	public void update(int length, int arg1) {}
	public void handleComponent(int key, java.awt.Component component, boolean above, byte uk) {}
}
