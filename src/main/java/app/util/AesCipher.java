package app.util;

import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
	private static Charset latin1Charset=Charset.forName("ISO-8859-1");
	private static Charset utf8Charset=Charset.forName("UTF-8");
	public static String provider=null;
	/**
	 * decrypt a ciphertext
	 * @param pass the password to the ciphertext
	 * @param e the ciphertext, encoded with ByteCodec
	 * @return the plaintext
	 */
	public static String decrypt(String pass,String e)
		throws InvalidKeyException,NoSuchAlgorithmException,NoSuchProviderException,
			BadPaddingException,IllegalBlockSizeException,NoSuchPaddingException {
		byte[] enc=ByteCodec.decode(e.getBytes(latin1Charset));
		byte[] dec=decryptBytes(pass.getBytes(utf8Charset),enc);
		return new String(dec,utf8Charset);
	}
	// 128-bit AES key from a SHA1PRNG seeded with the given bytes
	private static byte[] deriveKey(byte[] key) throws NoSuchAlgorithmException, NoSuchProviderException {
		KeyGenerator kgen=KeyGenerator.getInstance("AES");
		SecureRandom sr;
		if(provider==null)
			sr=SecureRandom.getInstance("SHA1PRNG");
		else
			sr=SecureRandom.getInstance("SHA1PRNG",provider);
		sr.setSeed(key);
		kgen.init(128,sr);
		SecretKey skey=kgen.generateKey();
		return skey.getEncoded();
	}
	/**
	 * 
	 * @param pass key to the ciphertext; a 128-bit AES key is derived from it
	 * @param esource the ciphertext itself
	 * @return the plaintext
	 */
	public static byte[] decryptBytes(byte[] pass,byte[] esource)throws InvalidKeyException,NoSuchAlgorithmException,NoSuchProviderException,
	BadPaddingException,IllegalBlockSizeException,NoSuchPaddingException {
		byte[] enc=deriveKey(pass);
		SecretKeySpec skeySpec=new SecretKeySpec(enc,"AES");
		Cipher cipher;
		cipher=Cipher.getInstance("AES");
		cipher.init(Cipher.DECRYPT_MODE,skeySpec);
		return cipher.doFinal(esource);
	}
	/**
	 * 
	 * @param pass key to the ciphertext; a 128-bit AES key is derived from it
	 * @param source the plaintext
	 * @return the ciphertext, encoded with ByteCodec
	 */
	public static String encrypt(String pass,String source)
		throws InvalidKeyException,NoSuchAlgorithmException,NoSuchProviderException,
			BadPaddingException,IllegalBlockSizeException,NoSuchPaddingException {
		byte[] sourceBytes=source.getBytes(utf8Charset);
		byte[] enc=encryptBytes(pass.getBytes(utf8Charset),sourceBytes);
		byte[] eenc=ByteCodec.encode(enc);
		return new String(eenc,latin1Charset);
	}
	public static byte[] encryptBytes(byte[] pass,byte[] bytes) throws InvalidKeyException,NoSuchAlgorithmException,NoSuchProviderException,
	BadPaddingException,IllegalBlockSizeException,NoSuchPaddingException {
		byte[] enc=deriveKey(pass);
		SecretKeySpec skeySpec=new SecretKeySpec(enc,"AES");
		Cipher cipher;
		cipher=Cipher.getInstance("AES");
		cipher.init(Cipher.ENCRYPT_MODE,skeySpec);
		return cipher.doFinal(bytes);
	}
}
