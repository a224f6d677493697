/*
 * Posts a username and password as a URL-encoded form to /j_login_method on an HTTPS host and
 * returns the response body as a string. The first call installs a new TLS context's socket
 * factory as the default for all HttpsURLConnections; the volatile flag only stops repeats, and
 * two first calls at once can both run it. Redirects are off, and any code other than 200 raises
 * an IOException. The body goes into a fixed 256-byte buffer and is decoded as ISO-8859-1.
 */
package app.login;

import app.util.StringCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class HttpLogin {
	
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final Charset ISO88591 = Charset.forName("ISO-8859-1");
	
	private static volatile boolean initialized = false;
	
	private static String encodeValue(String value) {
		return StringCodec.encode(value);
	}
	
	public static String login(String host, int port, String username, String password, int connectTimeout, int readTimeout) throws IOException {
		if(!initialized) {
			// Runs once, before any connection, so the first request already uses the new default
			// factory.
			trustAllCertificates();
			initialized = true;
		}
		
		URL url = new URL("https://" + host + ":" + port + "/j_login_method");
		HttpURLConnection h = (HttpURLConnection) url.openConnection();
		String content = "j_username=" + encodeValue(username) + "&j_password=" + encodeValue(password);
		h.setConnectTimeout(connectTimeout);
		h.setReadTimeout(readTimeout);
		h.setDoInput(true);
		h.setDoOutput(true);
		h.setUseCaches(false);
		// This static setter changes the redirect default for every HttpURLConnection in the
		// process, not just this one.
		HttpURLConnection.setFollowRedirects(false);
		h.setInstanceFollowRedirects(false);
		h.setRequestMethod("POST");
		// Character count matches the byte count when each char is written as one ISO-8859-1 byte.
		h.setRequestProperty("Content-Length", "" + content.length());
		h.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		
		OutputStream o = null;
		try {
			h.connect();
			o = h.getOutputStream();
			o.write(content.getBytes(ISO88591));
			o.flush();
		} finally {
			if(o != null)
				o.close();
		}
		
		InputStream i = null;
		byte[] buf = new byte[256];
		try {
			int code = h.getResponseCode();
			if(code != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP response code: " + code);
			
			i = h.getInputStream();
			
			// the whole response must fit into the buffer
			int bytes = 0;
			for(;;) {
				int n = i.read(buf, bytes, buf.length - bytes);
				if(n == -1)
					return new String(buf, 0, bytes, ISO88591);
				
				bytes += n;
				// Filling the buffer counts as overflow even if the stream would end right there,
				// so a body can be at most 255 bytes.
				if(bytes == buf.length)
					throw new IOException("HTTP response content overflow");
			}
		} finally {
			if(i != null)
				i.close();
		}
	}
	
	private static void trustAllCertificates() {
		SSLContext sc = null;
		try {
			sc = SSLContext.getInstance("TLS");
			// Null key and trust managers make the context fall back to the platform defaults.
			sc.init(null, null, new SecureRandom());
		} catch(GeneralSecurityException ex) {
			// Failure is only printed; no factory is installed, and the caller still marks
			// initialization done, so it is not tried again.
			ex.printStackTrace();
		}
		
		if(sc != null) {
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
		}
	}
	
}
