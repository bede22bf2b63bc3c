import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for the game server: echoes every byte a client sends. The client's two ISAAC ciphers
 * share one seed, so an echoed packet decodes as one from the server. Listens on 127.0.0.1.
 * Start: java -cp target/classes GameServer <port>
 */
final class GameServer implements Runnable {
	private final ServerSocket server;
	private final List<Socket> clients = new ArrayList<Socket>();

	GameServer(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		start(this);
	}

	int port() {
		return server.getLocalPort();
	}

	public void run() {
		try {
			while (true) {
				final Socket client = server.accept();
				synchronized (clients) {
					clients.add(client);
				}
				start(new Runnable() {
					public void run() {
						byte[] data = new byte[5000];
						try {
							InputStream in = client.getInputStream();
							OutputStream out = client.getOutputStream();
							for (int n; (n = in.read(data)) > 0;)
								out.write(data, 0, n);
						} catch (IOException e) {
							// the client has gone
						}
						close(client);
					}
				});
			}
		} catch (IOException e) {
			// closed
		}
	}

	/** Stops listening and closes every connection. */
	void close() {
		close(server);
		synchronized (clients) {
			for (Socket client : clients)
				close(client);
		}
	}

	private static void close(java.io.Closeable c) {
		try {
			c.close();
		} catch (IOException e) {
		}
	}

	private static void start(Runnable task) {
		Thread thread = new Thread(task);
		thread.setDaemon(true);
		thread.start();
	}

	public static void main(String[] args) throws Exception {
		GameServer server = new GameServer(Integer.parseInt(args[0]));
		System.out.println("Game server (echo) on 127.0.0.1:" + server.port());
		Thread.currentThread().join();
	}
}
