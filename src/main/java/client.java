/*
 * Starts the client as a desktop program. main reads up to four positional arguments, falling back
 * to a local content server, the folder "cache", a local game host and port 43594. It creates the
 * shared GameContext and audio settings and opens a 512 x 334 GameFrame that forwards mouse and
 * key events to the shell. It then starts the shell's run loop on a daemon thread. Each
 * handleMenuAction method fills a box through the surface, in a colour made from its own base plus
 * id.
 */
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URL;

/**
 * The program's start: client [content URL] [cache folder] [game host] [game port]. The defaults
 * match the stand-ins of stubs/ on this machine.
 */
public final class client extends Canvas {
	static int fake;
	static int flowFlag;
	static int flag;
	static int flowControl;
	static int branchFlag;
	static int controlFlag;

	final void handleMenuAction50000(int y, int id, int ctrlX, int value, int extra, int x, byte check) {
		surface.handleBaseMenuAction(y, check, x, 0xff0000 + id, value, ctrlX);
	}

	final void handleMenuAction20000(int ctrlX, int x, int value, int check, int id, int extra, int ctrlY, int y) {
		surface.handleBaseMenuAction(y, (byte) check, x, 0x800000 + id, value, ctrlX);
	}

	final void handleMenuAction5000(int value, int extra, byte check, int ctrlX, int y, int ctrlY, int x, int id) {
		surface.handleBaseMenuAction(y, check, x, 0x400000 + id, value, ctrlX);
	}

	final void handleMenuAction40000(int id, int extra, int value, int x, int y, int check, int ctrlX) {
		surface.handleBaseMenuAction(y, (byte) check, x, 0xc00000 + id, value, ctrlX);
	}

	public static void main(String[] args) throws Exception {
		client shell = new client();
		shell.contentBase = new URL(args.length > 0 ? args[0] : "http://127.0.0.1:8080/");
		shell.gameHost = args.length > 2 ? args[2] : "127.0.0.1";
		shell.gamePort = args.length > 3 ? Integer.parseInt(args[3]) : 43594;
		BZip2State.platform = new GameContext(null, new File(args.length > 1 ? args[1] : "cache"));
		RenderConfig.configure(Thread.NORM_PRIORITY, -30638, 22050, false);
		GameFrame.instance = new GameFrame(shell, 512, 334, "Client", false, false);
		GameFrame.instance.addMouseListener(shell);
		GameFrame.instance.addMouseMotionListener(shell);
		GameFrame.instance.addKeyListener(shell);
		// With this off, Tab reaches keyTyped as a character instead of moving focus.
		GameFrame.instance.setFocusTraversalKeysEnabled(false);
		GameFrame.instance.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// System.exit ends the JVM, and the daemon loop thread with it.
				System.exit(0);
			}
		});
		shell.startThread(0, shell);
	}
}
