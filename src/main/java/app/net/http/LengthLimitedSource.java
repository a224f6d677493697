/*
 * Wraps a ByteSource so that only a declared number of bytes can be read from it. Reads return -1
 * once those bytes are used up, and an IOException is raised if the source ends first.
 */
package app.net.http;

import java.io.IOException;

public class LengthLimitedSource implements ByteSource {
	private final ByteSource source;
	private int remaining;
	
	public LengthLimitedSource(ByteSource source, int length) {
		if (length < 0)
			throw new IllegalArgumentException("length < 0");
		this.source = source;
		remaining = length;
	}
	
	@Override
	public int read() throws IOException {
		if (remaining == 0)
			return -1;
		int res = source.read();
		if (res == -1)
			 throw new IOException("unexpected EOF");
		if (res == -2)
			return -2;
		remaining --;
		return res;
	}

	@Override
	public int read(byte[] buffer, int start, int length) throws IOException {
		if (remaining == 0)
			return -1;
		int res;
		int acc = 0;
		// Loops until the limit or the requested length is reached, or the source returns 0. With
		// remaining 10, length 4 and source reads of 3 then 1, it returns 4 and leaves 6.
		while (true) {
			length = Math.min(remaining, length);
			res = source.read(buffer, start, length);
			if (res == -1)
				throw new IOException("unexpected EOF");
			if (res == 0)
				break;
			remaining -= res;
			length -= res;
			start += res;
			acc += res;
			if (remaining == 0 || length == 0)
				break;
		}
		return acc;
	}
}
