/**
 * The program's start.
 */
public final class client extends Canvas {
	static int fake;
	static int flowFlag;
	static int flag;
	static int flowControl;
	static int branchFlag;
	static int controlFlag;

	final void handleMenuAction50000(int y, int id, int ctrlX, int value, int extra, int x, byte check) {
		Widget.current.handleBaseMenuAction(y, check, x, 0xff0000 + id, value, ctrlX);
	}

	final void handleMenuAction20000(int ctrlX, int x, int value, int check, int id, int extra, int ctrlY, int y) {
		Widget.current.handleBaseMenuAction(y, (byte) check, x, 0x800000 + id, value, ctrlX);
	}

	final void handleMenuAction5000(int value, int extra, byte check, int ctrlX, int y, int ctrlY, int x, int id) {
		Widget.current.handleBaseMenuAction(y, check, x, 0x400000 + id, value, ctrlX);
	}

	final void handleMenuAction40000(int id, int extra, int value, int x, int y, int mod, int ctrlX) {
		Widget.current.handleBaseMenuAction(y, (byte) mod, x, 0xc00000 + id, value, ctrlX);
	}

	public static void main(String[] args) {
	}
}
