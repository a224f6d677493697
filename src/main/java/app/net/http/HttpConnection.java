/*
 * Performs one HTTP/1.1 GET over a non-blocking socket channel, driven by repeated poll calls that
 * move the state field through connect, request write and header read. The constructor only builds
 * the request bytes and starts the connect. poll then finishes the connect, writes the request,
 * possibly over several calls, and hands the channel to an HttpResponse whose readHeaders it
 * retries until the headers are complete. Both read methods throw until poll has returned true,
 * and after that they delegate to the response body. close releases the channel, and every later
 * poll then fails.
 */
package app.net.http;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;

public class HttpConnection implements ByteSource {
	private static final Charset latin1 = Charset.forName("ISO-8859-1");
	private final ByteBuffer requestBuffer;
	private int state; // 0: connection pending; 1: request; 2: response; 3: connected; 4: closed
	private final SocketChannel channel;
	private HttpResponse response;
	
	public HttpConnection(String host, int port, String path, String cookies)
			throws IOException {
		StringBuilder request = new StringBuilder();
		request.append("GET ").append(path).append(" HTTP/1.1\r\n");
		request.append("Content-Length: 0\r\n");
		request.append("Connection: close\r\n");
		if (cookies != null && cookies.length() > 0) {
			request.append("Cookie: ").append(cookies).append("\r\n");
		}
		// The port is left out of the Host header only for 80; port 8080 gives "Host: host:8080".
		if (port == 80)
			request.append("Host: ").append(host);
		else
			request.append("Host: ").append(host).append(":").append(port);
		request.append("\r\n\r\n");
		// ISO-8859-1 turns each request character into exactly one byte.
		requestBuffer = ByteBuffer.wrap(request.toString().getBytes(latin1));
		
		channel = openChannel(host, port);
		
		state = 0;
		return;
	}
	
	/**
	 * Opens a non-blocking channel and starts its connect. A connect that cannot start, such as
	 * one to a host that does not resolve, closes the channel again before the exception leaves.
	 */
	static SocketChannel openChannel(String host, int port) throws IOException {
		SocketChannel ch = SocketChannel.open();
		boolean connecting = false;
		try {
			ch.configureBlocking(false);
			ch.connect(new InetSocketAddress(host, port));
			connecting = true;
		}
		finally {
			if (!connecting) {
				try {
					ch.close();
				}
				catch (IOException e) {}
			}
		}
		return ch;
	}
	
	@Override
	public int read() throws IOException {
		if (state != 3)
			throw new IOException("HTTP connect not open");
		return response.read();
	}
	
	@Override
	public int read(byte[] buffer, int offset, int length)
			throws IOException {
		if (state != 3)
			throw new IOException("HTTP connect not open");
		return response.read(buffer, offset, length);
	}
	
	public void close() {
		if (state == 4)
			return;
		try {
			channel.close();
		}
		catch (IOException e) {}
		response = null;
		((Buffer) requestBuffer).clear();
		state = 4;
	}
	
	public boolean poll() throws IOException {
		if (state == 4)
			throw new IOException("no connect or closed");
		if (state == 3)
			return true;
		
		if (state == 0) {
			// finishConnect returns false while the connect is still in progress, so poll returns
			// and the caller retries later.
			if (!channel.finishConnect())
				return false;
			state = 1;
		}
		
		if (state == 1) {
			// A non-blocking write may send only part of the buffer, and its position records how
			// far it got, so the next poll continues from there.
			channel.write(requestBuffer);
			if (requestBuffer.remaining() > 0)
				return false;
			((Buffer) requestBuffer).position(0);
			((Buffer) requestBuffer).limit(0);
			response = new HttpResponse(new ChannelByteSource(channel));
			state = 2;
		}
		
		if (state == 2) {
			// readHeaders returns false when no byte is available yet, leaving state at 2 for the
			// next poll.
			if (!response.readHeaders())
				return false;
			state = 3;
		}
		
		return true;
	}
	
	public int getStatusCode() {
		// Gives -1 until the request has been written and a response exists; before its headers
		// are parsed, the response also reports -1.
		if (response == null)
			return -1;
		return response.getStatusCode();
	}
	
	public boolean isReady() {
		return state == 3;
	}
}
