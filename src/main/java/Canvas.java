/*
 * Runs the client on one background thread. run draws a loading bar while the CRC file and twelve
 * content files arrive, then builds the chat codec, the drawing surface and its font, the renderer
 * and a socket stream to the game server. It then loops forever. The AWT listener methods record
 * mouse state and typed characters under this object's lock, and the loop passes them to the
 * WidgetList panel, sends a submitted input line as a chat packet, appends incoming chat lines,
 * redraws and paints. Any exception ends the loop and leaves its message on the loading bar.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.net.Socket;
import java.net.URL;

/**
 * The shell the client runs in, as an applet or inside GameFrame. Its thread loads the content,
 * builds the font, the surface, sound and the game stream, then runs one chat panel: a scrolling
 * list of the lines the server sends and an input line whose text enter sends.
 */
class Canvas extends Applet implements Runnable, MouseListener, MouseMotionListener, KeyListener {
	/** Opcode of a chat line, sent and echoed back. */
	static final int CHAT_OPCODE = 4;

	URL contentBase;
	String gameHost;
	int gamePort;
	MenuHandler surface;
	WidgetList panel;
	int chatList;
	int chatInput;
	/** Set once loading has finished and the panel runs. */
	volatile boolean loaded;
	private int mouseX;
	private int mouseY;
	private int mouseButton;
	/**
	 * mouseClick stays 1 from a press until the loop has handed it to the panel once, so a click
	 * between frames is delivered exactly once.
	 */
	private int mouseClick;
	private final StringBuffer typed = new StringBuffer();

	final void startThread(int check, Runnable task) {
		Thread thread = new Thread(task);
		// A daemon thread does not keep the JVM alive once the non-daemon threads have ended.
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * Draws a 304 by 34 bar in the middle of the shell (of GameFrame.instance when the shell runs
	 * inside it): the box, the part filled to percent, and text centred on it. Does nothing while
	 * the shell is not shown.
	 */
	void drawLoadingBar(int percent, String text) {
		Component shell = GameFrame.instance != null ? GameFrame.instance : this;
		Graphics g = shell.getGraphics();
		if (g == null)
			return;
		// This centres the box: on a 512 x 334 shell the top-left corner is (256 - 152, 167 - 18)
		// = (104, 149).
		int x = shell.getWidth() / 2 - 152;
		int y = shell.getHeight() / 2 - 18;
		g.setColor(Color.black);
		g.fillRect(x, y, 304, 34);
		g.setColor(new Color(140, 17, 17));
		g.drawRect(x, y, 303, 33);
		// The fill is percent * 3 wide, so 100 gives 300 pixels inside the 2-pixel border and 50
		// gives 150.
		g.fillRect(x + 2, y + 2, percent * 3, 30);
		g.setColor(Color.white);
		g.setFont(new Font("Helvetica", Font.BOLD, 13));
		FontMetrics metrics = g.getFontMetrics();
		g.drawString(text, x + 152 - metrics.stringWidth(text) / 2, y + 22);
		g.dispose();
	}

	public void run() {
		try {
			drawLoadingBar(0, "Loading...");
			ContentLoader.loadCrcFile(contentBase, 315, this);
			// The bar percent is index * 100 / 12 in integer division: file 6 starts at 50 and the
			// last file, 11, starts at 91.
			for (int index = 0; index < 12; index++)
				GameFrame.downloadContent(index * 100 / 12, "Loading content " + (index + 1) + " of 12", false, index);
			TrigTables.initContext((byte) 116, new HuffmanCodec(WidgetList.readResource(ExceptionWrapper.contentCache[0], 106, 0, "huffman")));
			surface = new MenuHandler(512, 334, CryptoConstants.spriteBase + 7, this);
			// The cast holds only when the shell was built as a client, as main does; a plain
			// Canvas would throw ClassCastException here.
			surface.owner = (client) this;
			surface.createFont("Helvetica", Font.PLAIN, 12, 0, this);
			HuffmanCodec.createRenderer(0, 2048, this, BZip2State.platform, false);
			BufferedSocketStream stream = new BufferedSocketStream(new Socket(gameHost, gamePort), this);
			stream.initCiphers(new int[] { gamePort, 0, 0, 0 }, -1);
			panel = new WidgetList(surface, 4);
			chatList = panel.addOptionList(492, true, 100, 0, 10, (byte) -10, 280, 10);
			chatInput = panel.addEditable(80, 300, false, 492, true, 24, 0, 10, 0);
			panel.setFocus((byte) -43, chatInput);
			loaded = true;
			BitBuffer frame = new BitBuffer(5000);
			while (true) {
				// The input is copied and cleared under the same lock the listeners take, so no
				// press or keystroke is lost or handed over twice.
				synchronized (this) {
					panel.setMousePosition(mouseClick, 69, mouseButton, mouseX, mouseY);
					mouseClick = 0;
					for (int i = 0; i < typed.length(); i++)
						panel.keyPressed(2, typed.charAt(i));
					typed.setLength(0);
				}
				// A click on the input line counts as a submit: its text is encoded, sent as one
				// packet, and the line is then emptied.
				if (panel.isClicked(chatInput, 0)) {
					stream.startPacket(CHAT_OPCODE, 48);
					GraphicsUtils.writeString(stream.buffer, panel.getLabel(99, chatInput), 0);
					stream.flushOutput((byte) 81);
					panel.setLabel(chatInput, 21328, "");
				}
				while (stream.readFrame(frame, 1) > 0) {
					// Byte 0 of each frame is the opcode. Frames with other opcodes are skipped,
					// and chat text is read from byte 1 with at most 80 characters.
					if (stream.decodeOpcode(-20, frame.buffer[0] & 0xff) != CHAT_OPCODE)
						continue;
					frame.position = 1;
					panel.addOptionText((byte) 53, chatList, CacheFile.readString(80, 8, frame), true);
				}
				stream.flushBuffer(0, -58);
				surface.drawBox(0, 334, 512, 0, (byte) 0, 0);
				panel.updateAll(true);
				Graphics g = getGraphics();
				if (g != null) {
					surface.drawOnto(g, 0, 0);
					g.dispose();
				}
				FontGlyphs.process(false, 20L);
			}
		} catch (Exception e) {
			// The loop has ended at this point, so the message stays on the bar.
			OptionMenu.reportError(e, (byte) -44, null);
			drawLoadingBar(0, "Error - " + e.getMessage());
		}
	}

	/** Inside GameFrame the shell has no peer of its own: images and drawing go through the frame. */
	public Image createImage(int width, int height) {
		return GameFrame.instance != null ? GameFrame.instance.createImage(width, height) : super.createImage(width, height);
	}

	public Graphics getGraphics() {
		return GameFrame.instance != null ? GameFrame.instance.getGraphics() : super.getGraphics();
	}

	public void paint(Graphics g) {
		if (loaded)
			surface.drawOnto(g, 0, 0);
	}

	public synchronized void mousePressed(MouseEvent e) {
		mouseX = e.getX();
		mouseY = e.getY();
		mouseButton = mouseClick = 1;
	}

	public synchronized void mouseReleased(MouseEvent e) {
		// A release clears only the held button; a pending click stays until the loop consumes it.
		mouseButton = 0;
	}

	public synchronized void mouseMoved(MouseEvent e) {
		mouseX = e.getX();
		mouseY = e.getY();
	}

	public void mouseDragged(MouseEvent e) {
		mouseMoved(e);
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public synchronized void keyTyped(KeyEvent e) {
		typed.append(e.getKeyChar());
	}

	public void keyPressed(KeyEvent e) {
	}

	public void keyReleased(KeyEvent e) {
	}
}
