/*
 * Decompresses a gzip file into another file in 4 KB chunks.
 */
package app.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;

public class GzipFiles {
	public static void gunzipFile(File inFile,File outFile) throws IOException {
		InputStream in=null;
		OutputStream out=null;
		try {
			in=new GZIPInputStream(new FileInputStream(inFile));
			out=new FileOutputStream(outFile);
			byte[] buf=new byte[4096];
			int n;
			// read returns −1 at the end of the data.
			while((n=in.read(buf))>=0) {
				out.write(buf,0,n);
			}
		} finally {
			if(in!=null)
				try {in.close();} catch(IOException ex) {}
			if(out!=null)
				out.close();
		}
	}
}
