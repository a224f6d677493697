package app.util;

/**
 * Bytes as hexadecimal text, two digits per byte.
 */
public class ByteCodec {
	private static final byte[] DIGITS = "0123456789abcdef".getBytes();

	public static byte[] encode(byte[] data) {
		byte[] hex = new byte[data.length * 2];
		for (int i = 0; i < data.length; i++) {
			hex[2 * i] = DIGITS[(data[i] >> 4) & 15];
			hex[2 * i + 1] = DIGITS[data[i] & 15];
		}
		return hex;
	}

	/**
	 * Accepts either case; odd length or a non-hex digit throws IllegalArgumentException.
	 */
	public static byte[] decode(byte[] hex) {
		if (hex.length % 2 != 0) throw new IllegalArgumentException("odd hex length");
		byte[] data = new byte[hex.length / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) (digit(hex[2 * i]) << 4 | digit(hex[2 * i + 1]));
		}
		return data;
	}

	private static int digit(byte c) {
		int d = Character.digit(c, 16);
		if (d < 0) throw new IllegalArgumentException("not a hex digit");
		return d;
	}
}
