/*
 * Fetches one URL in the background and reads its body once. The constructor starts the request
 * through GameContext.openUrl. Callers then poll isComplete: it returns false while the request's
 * version is 0, and after that it either reads the body or records a failure. getBuffer hands out
 * the result only after completion.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.net.URL;

/**
 * One file fetched through the platform's openUrl. isComplete polls the request without
 * blocking while it is pending; once the stream is open it reads the whole body, at most
 * maxSize bytes, into a PacketBuffer whose position is the byte count.
 */
final class DownloadTask {

	/**
	 * Bytes seen per packet opcode, counted by PacketStream.
	 */
	static int[] packetSizes = new int[256];

	private final SyncNode request;
	private final int maxSize;
	private PacketBuffer buffer;
	private boolean complete;

	DownloadTask(GameContext context, URL url, int maxSize) {
		try {
			this.maxSize = maxSize;
			this.request = context.openUrl(url, 20720);
		} catch (RuntimeException e) {
			throw ExceptionWrapper.wrap(e, "DownloadTask.<init>(" + (url != null ? "{...}" : "null") + ',' + maxSize + ')');
		}
	}

	/**
	 * True once the download has finished, whether it succeeded or failed.
	 */
	final boolean isComplete(byte check) {
		if (complete)
			return true;
		int version = request.version;
		if (version == 0)
			return false;
		// Version 2, or version 1 without a stream, still completes but leaves buffer null, so
		// getBuffer reports the failure as null.
		if (version == 1 && request.value instanceof DataInputStream)
			buffer = readBody((DataInputStream) request.value);
		complete = true;
		return true;
	}

	/**
	 * The downloaded body, or null if the download failed or has not finished.
	 */
	final PacketBuffer getBuffer(byte check) {
		return complete ? buffer : null;
	}

	/**
	 * Reads the stream to its end and closes it. Returns null on an I/O error or a body longer
	 * than maxSize.
	 */
	private PacketBuffer readBody(DataInputStream in) {
		try {
			// The array starts at no more than 65536 bytes and doubles, capped at maxSize; with a
			// maxSize of 200000 it grows 65536, 131072, 200000.
			byte[] data = new byte[Math.min(maxSize, 65536)];
			int count = 0;
			while (true) {
				if (count == data.length) {
					if (count >= maxSize) {
						// Full: one more byte means the body is too long.
						if (in.read() != -1)
							return null;
						break;
					}
					byte[] grown = new byte[(int) Math.min((long) maxSize, 2L * count)];
					System.arraycopy(data, 0, grown, 0, count);
					data = grown;
				}
				int n = in.read(data, count, data.length - count);
				// A return of -1 means end of stream. data may be longer than count, so the body's
				// position marks the real length.
				if (n < 0)
					break;
				count += n;
			}
			PacketBuffer body = new PacketBuffer(data);
			body.position = count;
			return body;
		} catch (IOException e) {
			return null;
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				// nothing more to read
			}
		}
	}
}
