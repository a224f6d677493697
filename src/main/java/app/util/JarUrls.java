/*
 * Builds a jar: URL naming an entry inside a pack file or directory, passing both paths through
 * StringCodec.encodePath.
 */
package app.util;

import java.io.File;

public class JarUrls {
	/**
	 * E.g. C:\a\b becomes /C:/a/b; directories also gain a trailing slash.
	 */
	private static String toUrlPath(File packFile) {
		String path=packFile.getAbsolutePath();
		if (File.separatorChar != '/')
			path = path.replace(File.separatorChar, '/');
		if(!path.startsWith("/"))
			path="/"+path;
		if(!path.endsWith("/")&&packFile.isDirectory())
			path+="/";
		return path;
	}
	public static String jarEntryUrl(File packFile,String relpath) {
		return "jar:file://"+StringCodec.encodePath(toUrlPath(packFile))+
			"!/"+StringCodec.encodePath(relpath);
	}
}
