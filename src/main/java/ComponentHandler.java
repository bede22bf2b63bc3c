import java.awt.Component;

/**
 * Its dispatch and handleComponent throw checked exceptions that callers must handle.
 */
public interface ComponentHandler {

	public int getValue(int index, int above);

	public abstract void fillArray(int offset, int[] array);

	public void setByteValue(byte value, int off);

	public void dispatch(int opcode, int a0, int a1) throws Exception;

	public void update(int length, int arg1);

	public void handleComponent(int key, Component component, boolean above,
			byte uk) throws Exception;
}
