import java.applet.Applet;

/**
 * The shell the client runs in, as an applet or inside GameFrame.
 */
class Canvas extends Applet {

	final void startThread(int check, Runnable task) {
		Thread thread = new Thread(task);
		thread.setDaemon(true);
		thread.start();
	}

	void drawLoadingBar(int percent, String text) {
	}
}
