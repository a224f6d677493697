package app.net.http;

import java.io.IOException;

/**
 * Reads a body in chunked transfer coding from a non-blocking source: each chunk is its size in
 * hex (extensions skipped), CRLF, the data and CRLF; a size of 0 and the trailer lines up to an
 * empty line end the body. Broken framing throws.
 */
public class ChunkedSource implements ByteSource {
	private static final int SIZE = 0, EXTENSION = 1, SIZE_LF = 2, DATA = 3, DATA_CR = 4,
			DATA_LF = 5, TRAILER = 6, TRAILER_LF = 7, DONE = 8;

	private final ByteSource source;
	private int state;
	private int remaining; // bytes left in the chunk, or the size read so far
	private int digits;
	private int lineLength;

	public ChunkedSource(ByteSource source) {
		this.source = source;
		state = SIZE;
	}

	/**
	 * Reads framing bytes until chunk data is at hand: 1 then, 0 when the source has nothing
	 * yet, -1 at the end of the body.
	 */
	private int frame() throws IOException {
		while (true) {
			if (state == DONE) return -1;
			if (state == DATA) {
				if (remaining > 0) return 1;
				state = DATA_CR;
			}
			int c = source.read();
			if (c == -2) return 0;
			if (c == -1) throw new IOException("chunked body ends early");
			switch (state) {
			case SIZE:
				int d = Character.digit(c, 16);
				if (d >= 0) {
					if (remaining > 0x7ffffff) throw new IOException("chunk size too large");
					remaining = remaining * 16 + d;
					digits++;
				} else if (digits == 0) {
					throw new IOException("chunk size missing");
				} else if (c == '\r') {
					state = SIZE_LF;
				} else if (c == ';' || c == ' ' || c == '\t') {
					state = EXTENSION;
				} else {
					throw new IOException("chunk size error");
				}
				break;
			case EXTENSION:
				if (c == '\r') state = SIZE_LF;
				break;
			case SIZE_LF:
				if (c != '\n') throw new IOException("chunk size line error");
				digits = 0;
				lineLength = 0;
				state = remaining == 0 ? TRAILER : DATA;
				break;
			case DATA_CR:
				if (c != '\r') throw new IOException("chunk data longer than its size");
				state = DATA_LF;
				break;
			case DATA_LF:
				if (c != '\n') throw new IOException("chunk end error");
				state = SIZE;
				break;
			case TRAILER:
				if (c == '\r') state = TRAILER_LF;
				else lineLength++;
				break;
			case TRAILER_LF:
				if (c != '\n') throw new IOException("chunk trailer error");
				state = lineLength == 0 ? DONE : TRAILER;
				lineLength = 0;
				break;
			}
		}
	}

	@Override
	public int read() throws IOException {
		int f = frame();
		if (f <= 0) return f == 0 ? -2 : -1;
		int c = source.read();
		if (c == -2) return -2;
		if (c == -1) throw new IOException("chunked body ends early");
		remaining--;
		return c;
	}

	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException {
		int total = 0;
		while (total < length) {
			int f = frame();
			if (f < 0) return total > 0 ? total : -1;
			if (f == 0) break;
			int n = source.read(buffer, offset + total, Math.min(length - total, remaining));
			if (n == -1) throw new IOException("chunked body ends early");
			if (n == 0) break;
			remaining -= n;
			total += n;
		}
		return total;
	}
}
