/*
 * Runs BufferedSocketStream against a local GameServer that echoes what it receives. It checks
 * that framed, ciphered packets come back intact and that writing to a closed server fails with an
 * IOException. connect() sets up the ciphers from one fixed seed. send() starts a packet, writes
 * its payload and flushes, and receive() polls readFrame until a frame arrives and decodes its
 * first byte as the opcode.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.net.Socket;
import java.util.Arrays;
import org.junit.jupiter.api.Test;

class GameStreamTest {

	static BufferedSocketStream connect(GameServer server) throws IOException {
		BufferedSocketStream stream = new BufferedSocketStream(new Socket("127.0.0.1", server.port()), new Canvas());
		stream.initCiphers(new int[] { 7, 11, 13, 17 }, -1);
		return stream;
	}

	static void send(BufferedSocketStream stream, int opcode, byte[] payload) throws IOException {
		stream.startPacket(opcode, 48);
		stream.buffer.writeBytes(0, true, payload.length, payload);
		stream.flushOutput((byte) 81);
	}

	static void receive(BufferedSocketStream stream, int opcode, byte[] payload) throws InterruptedException {
		BitBuffer frame = new BitBuffer(5000);
		int length = 0;
		// Up to 500 tries 10 ms apart gives the echo about five seconds before the length check
		// fails.
		for (int tries = 0; length == 0 && tries < 500; tries++) {
			length = stream.readFrame(frame, 1);
			if (length == 0)
				Thread.sleep(10);
		}
		// A frame holds the opcode byte and then the payload, so its length is one more than the
		// payload's.
		assertEquals(1 + payload.length, length);
		assertEquals(opcode, stream.decodeOpcode(-20, frame.buffer[0] & 0xff));
		assertArrayEquals(payload, Arrays.copyOfRange(frame.buffer, 1, length));
	}

	@Test
	void packetsComeBackThroughTheEchoServer() throws Exception {
		GameServer server = new GameServer(0);
		try {
			BufferedSocketStream stream = connect(server);
			byte[] big = new byte[159];
			for (int i = 0; i < big.length; i++)
				big[i] = (byte) (i * 31);
			byte[] small = Arrays.copyOf(big, 158);
			// with its opcode a packet under 160 bytes has a one-byte length, from 160 on two
			send(stream, 77, small);
			// 158 bytes plus the opcode is 159 and 159 plus the opcode is 160, so the two packets
			// take the two length forms.
			send(stream, 200, big);
			receive(stream, 77, small);
			receive(stream, 200, big);
			stream.close((byte) -119);
		} finally {
			server.close();
		}
	}

	@Test
	void aClosedServerSurfacesFromFlushBuffer() throws Exception {
		GameServer server = new GameServer(0);
		BufferedSocketStream stream = connect(server);
		server.close();
		IOException failed = assertThrows(IOException.class, () -> {
			// Writes can still succeed for a while after the close, so sends repeat for up to two
			// seconds until the failure surfaces from the writer, as the message prefix shows.
			for (int tries = 0; tries < 200; tries++) {
				send(stream, 1, new byte[100]);
				Thread.sleep(10);
			}
		});
		assertTrue(failed.getMessage().startsWith("Twriter:"), failed.getMessage());
		stream.close((byte) -119);
	}
}
