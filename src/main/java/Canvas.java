import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * The shell the client runs in, as an applet or inside GameFrame.
 */
class Canvas extends Applet {

	final void startThread(int check, Runnable task) {
		Thread thread = new Thread(task);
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
		int x = shell.getWidth() / 2 - 152;
		int y = shell.getHeight() / 2 - 18;
		g.setColor(Color.black);
		g.fillRect(x, y, 304, 34);
		g.setColor(new Color(140, 17, 17));
		g.drawRect(x, y, 303, 33);
		g.fillRect(x + 2, y + 2, percent * 3, 30);
		g.setColor(Color.white);
		g.setFont(new Font("Helvetica", Font.BOLD, 13));
		FontMetrics metrics = g.getFontMetrics();
		g.drawString(text, x + 152 - metrics.stringWidth(text) / 2, y + 22);
		g.dispose();
	}
}
