import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream;

/*
 * Stand-in for the content web server, on 127.0.0.1. It answers
 *   contentcrcs<anything>      the 12 content files' CRCs, then the CRC of those 48 bytes;
 *   content<i>_<anything>      content file i: 3-byte size, 3-byte packed size, then the body,
 *                              bzip2-packed (without "BZh1") when that is shorter, else stored;
 *   clienterror.ws?<query>     logs the query to stdout and keeps it in errors.
 * Content file i's body is an archive of the files in <folder>/<i> (none: an empty archive):
 * a 2-byte entry count, 10 bytes an entry (name hash, size, stored size), then the entries, stored.
 * The client sends its error reports unescaped (spaces, braces), so requests are read here from a
 * plain socket, the target being all between the request line's first and last space.
 * Start: mvn -q -B compile exec:java -Dexec.mainClass=ContentServer -Dexec.args="<port> [folder]"
 * (folder defaults to stubs/content).
 */
final class ContentServer implements Runnable {
	private static final Pattern CONTENT = Pattern.compile("content(\\d+)_.*");

	private final ServerSocket server;
	final byte[][] files = new byte[12][];
	final byte[] crcFile;
	final List<String> errors = Collections.synchronizedList(new ArrayList<String>());

	ContentServer(int port, File folder) throws IOException {
		ByteArrayOutputStream crcs = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(crcs);
		for (int i = 0; i < 12; i++) {
			files[i] = pack(archive(new File(folder, String.valueOf(i))));
			out.writeInt(crc(files[i], files[i].length));
		}
		out.writeInt(crc(crcs.toByteArray(), 48));
		crcFile = crcs.toByteArray();
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread thread = new Thread(this);
		thread.setDaemon(true);
		thread.start();
	}

	int port() {
		return server.getLocalPort();
	}

	/** Answers one request a connection, in turn, until stopped. */
	public void run() {
		while (true) {
			try (Socket client = server.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "ISO-8859-1"));
				String line = in.readLine();
				if (line == null)
					continue;
				for (String header = line; header != null && header.length() > 0;)
					header = in.readLine();
				String target = line.substring(line.indexOf(' ') + 1, line.lastIndexOf(' '));
				int mark = target.indexOf('?');
				String path = mark < 0 ? target : target.substring(0, mark);
				String name = path.substring(path.lastIndexOf('/') + 1);
				Matcher content = CONTENT.matcher(name);
				byte[] body = null;
				if (name.startsWith("contentcrcs")) {
					body = crcFile;
				} else if (content.matches() && Integer.parseInt(content.group(1)) < 12) {
					body = files[Integer.parseInt(content.group(1))];
				} else if (name.equals("clienterror.ws")) {
					String query = target.substring(mark + 1);
					System.out.println("clienterror.ws?" + query);
					errors.add(query);
					body = new byte[0];
				}
				OutputStream os = client.getOutputStream();
				os.write(((body == null ? "HTTP/1.0 404 Not Found" : "HTTP/1.0 200 OK") + "\r\nContent-Length: "
						+ (body == null ? 0 : body.length) + "\r\n\r\n").getBytes("ISO-8859-1"));
				if (body != null)
					os.write(body);
				os.flush();
			} catch (IOException e) {
				if (server.isClosed())
					return;
			}
		}
	}

	void stop() throws IOException {
		server.close();
	}

	/** The files of folder, by name, as an archive with every entry stored. */
	private static byte[] archive(File folder) throws IOException {
		File[] entries = folder.listFiles();
		if (entries == null)
			entries = new File[0];
		Arrays.sort(entries);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeShort(entries.length);
		for (File entry : entries) {
			int hash = 0;
			for (char c : entry.getName().toUpperCase().toCharArray())
				hash = hash * 61 + c - 32;
			out.writeInt(hash);
			int size = (int) entry.length();
			write24(out, size);
			write24(out, size);
		}
		for (File entry : entries)
			out.write(Files.readAllBytes(entry.toPath()));
		return bytes.toByteArray();
	}

	/** The 6-byte header and the body, bzip2-packed when that is shorter. */
	private static byte[] pack(byte[] body) throws IOException {
		ByteArrayOutputStream packed = new ByteArrayOutputStream();
		BZip2CompressorOutputStream bzip2 = new BZip2CompressorOutputStream(packed, 1);
		bzip2.write(body);
		bzip2.close();
		byte[] stored = packed.size() - 4 < body.length ? Arrays.copyOfRange(packed.toByteArray(), 4, packed.size()) : body;
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(file);
		write24(out, body.length);
		write24(out, stored.length);
		out.write(stored);
		return file.toByteArray();
	}

	private static void write24(DataOutputStream out, int value) throws IOException {
		out.writeByte(value >> 16);
		out.writeShort(value);
	}

	private static int crc(byte[] data, int length) {
		CRC32 crc = new CRC32();
		crc.update(data, 0, length);
		return (int) crc.getValue();
	}

	public static void main(String[] args) throws Exception {
		ContentServer server = new ContentServer(Integer.parseInt(args[0]), new File(args.length > 1 ? args[1] : "stubs/content"));
		System.out.println("Content server on http://127.0.0.1:" + server.port() + "/");
		Thread.currentThread().join();
	}
}
