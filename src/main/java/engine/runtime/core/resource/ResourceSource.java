package engine.runtime.core.resource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

/**
 * A resource on disk: a folder of resources, a pack file, or one file in a folder. Text is
 * UTF-8.
 */
public class ResourceSource {
	private final File location;

	public ResourceSource(File location) {
		this.location = location;
	}

	public String getName() {
		return location.getName();
	}

	public File getLocation() {
		return location;
	}

	public ResourceSource getFile(String path) {
		return new ResourceSource(new File(location, path));
	}

	/**
	 * A file that cannot be opened throws UncheckedIOException, here and in openReader.
	 */
	public InputStream openStream() {
		try {
			return new FileInputStream(location);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public Reader openReader() {
		return new InputStreamReader(openStream(), StandardCharsets.UTF_8);
	}
}
