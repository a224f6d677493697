package app.util;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * URL-style escaping of text for request headers, URLs and the command text. An encoded token
 * holds no space, '|', '^', '\\' or ':'.
 */
public class StringCodec {
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/**
	 * Form encoding of the UTF-8 bytes: a space becomes '+', and only letters, digits and "-_.*"
	 * stay as they are.
	 */
	public static String encode(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	/**
	 * Percent-encodes the UTF-8 bytes of a URL path; '/' and the unreserved characters stay.
	 */
	public static String encodePath(String s) {
		StringBuilder sb = new StringBuilder();
		for (byte b : s.getBytes(StandardCharsets.UTF_8)) {
			int c = b & 0xff;
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
					|| c == '-' || c == '_' || c == '.' || c == '~' || c == '/') {
				sb.append((char) c);
			} else {
				sb.append('%').append(HEX[c >> 4]).append(HEX[c & 15]);
			}
		}
		return sb.toString();
	}

	/**
	 * Reverses encode; returns null for malformed text.
	 */
	public static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
