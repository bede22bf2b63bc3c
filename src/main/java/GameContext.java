/*
 * Gives the client one shared object for platform services. The constructor captures the event
 * queue and opens the two cache files; if a step fails, its fields are left null rather than
 * failing construction. openUrl reports through a SyncNode that the caller polls rather than waits
 * on. Every thread started here is a daemon.
 */
import java.applet.Applet;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;

/**
 * The platform: the AWT event queue, the page's applet (null outside a browser), the disk cache's
 * data and index files, threads, URL fetches and the sound device.
 */
final class GameContext {
	static int versionMajor = 1;
	static int versionMinor = 0;

	EventQueue eventQueue;
	Applet applet;
	DiskFile dataStream;
	DiskFile indexStream;
	private ComponentHandler soundDevice;

	/**
	 * Opens the cache's data and index files in cacheFolder, which is created when missing. A
	 * folder that cannot be used leaves both null, and the client then runs without a disk cache.
	 */
	GameContext(Applet applet, File cacheFolder) {
		this.applet = applet;
		try {
			eventQueue = Toolkit.getDefaultToolkit().getSystemEventQueue();
		} catch (Throwable t) {
			// Any failure, including a security error, leaves the queue null.
			eventQueue = null;
		}
		try {
			cacheFolder.mkdirs();
			dataStream = new DiskFile(new File(cacheFolder, "main_file_cache.dat"), "rw", 0x7fffffffL);
			indexStream = new DiskFile(new File(cacheFolder, "main_file_cache.idx0"), "rw", 1048576L);
		} catch (IOException e) {
			dataStream = null;
			indexStream = null;
		}
	}

	final void startThread(byte check, Runnable task, int priority) {
		Thread thread = new Thread(task);
		thread.setDaemon(true);
		thread.setPriority(priority);
		thread.start();
	}

	/**
	 * Fetches url on a thread of its own. The node's version goes from 0 to 1 with value the
	 * body's DataInputStream, or to 2 when the fetch fails.
	 */
	final SyncNode openUrl(final URL url, int check) {
		final SyncNode node = new SyncNode();
		startThread((byte) 0, new Runnable() {
			public void run() {
				try {
					node.value = new DataInputStream(url.openStream());
					// value is stored before version becomes 1, so a poller that sees 1 then reads
					// the stream.
					node.version = 1;
				} catch (Exception e) {
					node.version = 2;
				}
			}
		}, Thread.NORM_PRIORITY);
		return node;
	}

	/**
	 * The method is synchronized, so concurrent first calls still create only one SoundDevice.
	 */
	final synchronized ComponentHandler getComponentHandler(int check) {
		if (soundDevice == null)
			soundDevice = new SoundDevice();
		return soundDevice;
	}
}
