/*
 * Computes MD5 digests of strings or bytes and encodes them with ByteCodec. A queue of 16 digest
 * instances lets up to 16 callers each hash on their own instance at once. digest() resets an
 * instance, so it goes back into the queue ready for reuse. When the queue is empty, the shared md
 * instance serves callers one at a time under its own lock.
 */
package app.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ConcurrentLinkedQueue;

public class Md5 {
	private static final Charset utf8=Charset.forName("UTF-8");
	private static final Charset latin1=Charset.forName("ISO-8859-1");
	private static final ConcurrentLinkedQueue<MessageDigest> digestPool;
	static {
		try {
			digestPool=new ConcurrentLinkedQueue<>();
			for(int i=0;i<16;i++) {
				digestPool.offer(MessageDigest.getInstance("MD5"));
			}
			md=MessageDigest.getInstance("MD5");
		} catch(NoSuchAlgorithmException ex) {throw new RuntimeException(ex);}
	}
	private static final MessageDigest md;
	public static String hashString(String s) {
		byte[] data=s.getBytes(utf8);
		return hashToHex(data);
	}
	public static String hashToHex(byte[] data) {
		byte[] raw=computeDigest(data);
		byte[] hex=ByteCodec.encode(raw);
		return new String(hex,latin1);
	}
	public static byte[] computeDigest(byte[] data) {
		MessageDigest dig=digestPool.poll();
		if(dig!=null) {
			try {
				return dig.digest(data);
			} finally {
				digestPool.offer(dig);
			}
		}
		synchronized(md) {
			return md.digest(data);
		}
	}
}
