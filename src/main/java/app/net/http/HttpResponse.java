/*
 * Parses an HTTP/1.1 response that arrives bit by bit from a ByteSource, then exposes its body as
 * a ByteSource. readHeaders pulls bytes into a fixed buffer until the blank line that ends the
 * header block. parseHeaders then takes out the status code and the Set-Cookie values, and picks a
 * body reader from Transfer-Encoding or Content-Length. Both read methods throw until that body
 * reader exists, and once it exists readHeaders returns true at once.
 */
package app.net.http;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.LinkedList;
import java.util.List;

public class HttpResponse implements ByteSource {
	private static final Charset latin1 = Charset.forName("ISO-8859-1");
	
	private final ByteSource source;
	private final byte[] buffer;
	private int headerLength;
	
	private int statusCode;
	private List<String> cookies;
	private ByteSource body;
	
	public HttpResponse(ByteSource source) {
		this.source = source;
		buffer = new byte[4096];
		headerLength = 0;
		
		statusCode = -1;
		cookies = null;
		body = null;
	}
	
	private void parseHeaders(String headers) throws IOException {
		statusCode = -1;
		cookies = new LinkedList<String>();
		body = null;
		
		int i = headers.indexOf("\r\n");
		// The status line must reach index 12: in "HTTP/1.1 200 OK" the version takes 0–7, a space
		// takes 8 and the three-digit code takes 9–11.
		if (i < 12)
			throw new IOException("HTTP status-line error");
		if (!headers.substring(0, 8).equals("HTTP/1.1"))
			throw new IOException("HTTP Protocol not HTTP/1.1");
		String status = headers.substring(9, 12);
		try {
			statusCode = Integer.parseInt(status);
		} catch (NumberFormatException exc) {
			throw new IOException("HTTP status-code error");
		}
		if (statusCode < 0)
			throw new IOException("HTTP status-code error");
		headers = headers.substring(i+2);
		
		// Every remaining line ends in CRLF, because readHeaders drops only the empty line's CRLF,
		// so indexOf always finds one here.
		while (headers.length() > 0) {
			i = headers.indexOf("\r\n");
			String line = headers.substring(0, i);
			headers = headers.substring(i+2);
			if ((i = line.indexOf(":")) < 0)
				continue;
			String key = line.substring(0, i).trim().toLowerCase();
			String value = line.substring(i+1).trim();
			// If both headers, or repeats of one, appear, the last one read decides the body
			// reader.
			if (key.equals("transfer-encoding")) {
				if (!value.equalsIgnoreCase("chunked"))
					throw new IOException("HTTP Transfer-Encoding not chunked");
				body = new ChunkedSource(source);
			} else if (key.equals("content-length")) {
				int len;
				try {
					len = Integer.parseInt(value);
				} catch (NumberFormatException exc) {
					throw new IOException("HTTP Content-Length error");
				}
				if (len < 0)
					throw new IOException("HTTP Content-Length error");
				body = new LengthLimitedSource(source, len);
			} else if (key.equals("set-cookie"))
				cookies.add(value);
		}
		
		// A non-200 response without either header gets an empty body, while a 200 response
		// without one is rejected.
		if (body == null) {
			if (statusCode == 200)
				throw new IOException("HTTP headers lack Transfer-Encoding");
			body = new LengthLimitedSource(source, 0);
		}
	}
	
	@Override
	public int read()  throws IOException {
		if (body == null)
			throw new IOException("HTTP content not open yet");
		return body.read();
	}
	
	@Override
	public int read(byte[] buffer, int offset, int length)
			throws IOException {
		if (body == null)
			throw new IOException("HTTP content not open yet");
		return body.read(buffer, offset, length);
	}
	
	public boolean readHeaders() throws IOException {
		if (body != null)
			return true;
		
		while (true) {
			int len;
			// Reading one byte per call leaves the source just past the header block, so the body
			// reader starts exactly at the first body byte.
			len = source.read(buffer, headerLength, 1);
			
			if (len == -1)
				throw new IOException("HTTP unexpected EOF");
			if (len == 0)
				return false;
			headerLength ++;
			
			if ( (headerLength >= 4) &&
				 (buffer[headerLength-4] == 13) &&
				 (buffer[headerLength-3] == 10) &&
				 (buffer[headerLength-2] == 13) &&
				 (buffer[headerLength-1] == 10) ) {
				// Cutting two bytes keeps the CRLF of the last header line and drops the empty
				// line.
				String headers = new String(buffer, 0, headerLength-2,latin1);
				parseHeaders(headers);
				return true;
			}
			
			if ( headerLength == buffer.length )
				throw new IOException("HTTP headers too long");
		}
	}
	
	public String[] getCookies() {
		// Stays null until the headers have been parsed.
		if (cookies == null)
			return null;
		return cookies.toArray(new String[cookies.size()]);
	}
	
	public int getStatusCode() {
		return statusCode;
	}
}
