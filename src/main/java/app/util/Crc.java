/*
 * Runs CRC32 over the low byte of each char, last char first, and returns the absolute int.
 */
package app.util;

import java.util.zip.CRC32;

public class Crc {
	public static int checksum(String s) {
		CRC32 crc=new CRC32();
		for(int i=s.length()-1;i>=0;--i)
			crc.update(s.charAt(i));
		return Math.abs((int)(crc.getValue()));
	}
}
