/*
 * Declares operations an implementer supplies, mostly keyed by a slot number, including filling an
 * int array and setup against an AWT component.
 */
import java.awt.Component;

public interface ComponentHandler {

	public int getValue(int slot, int check);

	public abstract void fillArray(int slot, int[] samples);

	public void setByteValue(byte value, int off);

	public void dispatch(int slot, int limit, int check) throws Exception;

	public void update(int check, int slot);

	public void handleComponent(int rate, Component component, boolean stereo,
			byte check) throws Exception;
}
