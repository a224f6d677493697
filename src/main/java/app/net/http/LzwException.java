/*
 * Reports malformed or overflowing LZW input as an IOException, so callers handle it like a read
 * failure.
 */
package app.net.http;

import java.io.IOException;

public class LzwException extends IOException {
	public LzwException(String message) {
		super(message);
	}
}
