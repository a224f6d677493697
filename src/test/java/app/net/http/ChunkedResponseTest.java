/*
 * Checks HttpConnection's chunked body decoding against one-shot loopback servers. A body with
 * high bytes, a chunk extension and a trailer must come through byte for byte. LogReader must join
 * lines that are split across chunk boundaries, and broken framing must raise IOException.
 * serveOnce starts the server, bytes builds the raw reply, and connect polls until the response
 * head has arrived.
 */
package app.net.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import org.junit.Test;

public class ChunkedResponseTest {
	private static final String HEAD = "HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n";

	/** Answers one request on a loopback port with the given bytes, then closes. */
	private static int serveOnce(byte[] response) throws IOException {
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			try (ServerSocket s = server; Socket client = s.accept()) {
				InputStream in = client.getInputStream();
				int last4 = 0, c;
				// last4 keeps the last four bytes read, so the loop stops at the CR LF CR LF that
				// ends the request headers; if the stream closes first, the thread returns without
				// answering.
				while (last4 != 0x0d0a0d0a) {
					if ((c = in.read()) < 0) return;
					last4 = last4 << 8 | c;
				}
				client.getOutputStream().write(response);
			} catch (IOException ignored) {
			}
		}).start();
		return server.getLocalPort();
	}

	private static byte[] bytes(Object... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Object p : parts) {
			// ISO-8859-1 maps each char to exactly one byte, so string parts keep their bytes
			// exactly.
			byte[] b = p instanceof String ? ((String) p).getBytes(StandardCharsets.ISO_8859_1) : (byte[]) p;
			out.write(b, 0, b.length);
		}
		return out.toByteArray();
	}

	private static HttpConnection connect(byte[] response) throws Exception {
		HttpConnection conn = new HttpConnection("127.0.0.1", serveOnce(response), "/a.log", null);
		long until = System.currentTimeMillis() + 5000;
		// The 5 s deadline turns a server that never answers into a test failure instead of an
		// endless loop.
		while (!conn.poll()) {
			if (System.currentTimeMillis() > until) fail("no response");
			Thread.sleep(1);
		}
		return conn;
	}

	@Test
	public void readsAChunkedBodyWithByte0xFFWhole() throws Exception {
		HttpConnection conn = connect(bytes(HEAD, "3;x=y\r\n", new byte[] { 'A', (byte) 0xFF, (byte) 0xFE },
				"\r\n2\r\n", new byte[] { (byte) 0x80, '\n' }, "\r\n0\r\nX-T: 1\r\n\r\n"));
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		long until = System.currentTimeMillis() + 5000;
		int c;
		while ((c = conn.read()) != -1) {
			if (System.currentTimeMillis() > until) fail("body not ended");
			// A read of -2 is skipped and not stored; only -1 ends the loop.
			if (c != -2) body.write(c);
		}
		assertEquals(200, conn.getStatusCode());
		assertArrayEquals(new byte[] { 'A', (byte) 0xFF, (byte) 0xFE, (byte) 0x80, '\n' }, body.toByteArray());
		conn.close();
	}

	@Test
	public void logReaderJoinsLinesAcrossChunks() throws Exception {
		// The chunks are "hello\r", "\nwor" and "ld\r\n", so the CR LF of the first line is split
		// across two chunks and "world" across two more.
		int port = serveOnce(bytes(HEAD, "6\r\nhello\r\r\n4\r\n\nwor\r\n4\r\nld\r\n\r\n0\r\n\r\n"));
		LogReader reader = new LogReader("http://127.0.0.1:" + port + "/replay/1.log");
		StringBuilder lines = new StringBuilder();
		long until = System.currentTimeMillis() + 5000;
		String line;
		while ((line = reader.readLine()) != null) {
			if (System.currentTimeMillis() > until) fail("log not ended");
			if (!line.isEmpty()) lines.append(line).append('|');
		}
		assertEquals("hello\r\n|world\r\n|", lines.toString());
		reader.close();
	}

	@Test
	public void refusesBrokenChunkFraming() throws Exception {
		// Three bodies: a chunk longer than its declared size of 3, a size that is not hex, and a
		// stream that ends in the middle of a chunk.
		for (String body : new String[] { "3\r\nabcd\r\n0\r\n\r\n", "zz\r\n", "3\r\nab" }) {
			HttpConnection conn = connect(bytes(HEAD, body));
			byte[] buf = new byte[16];
			long until = System.currentTimeMillis() + 5000;
			try {
				// Each case must throw before read reports -1; reaching the end without an
				// exception fails the test.
				while (conn.read(buf, 0, buf.length) != -1)
					if (System.currentTimeMillis() > until) fail("no error for " + body);
				fail("no error for " + body);
			} catch (IOException expected) {
			}
			conn.close();
		}
	}
}
