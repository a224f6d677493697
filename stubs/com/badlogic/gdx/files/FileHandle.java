// Stand-in for libGDX: com.badlogic.gdx.files.FileHandle, a file read through java.io (j() = read).
package com.badlogic.gdx.files;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileHandle {
    protected final File file;

    public FileHandle(File file) {
        this.file = file;
    }

    public FileHandle(String path) {
        this(new File(path));
    }

    /** The file on disk. */
    public File file() {
        return file;
    }

    public boolean exists() {
        return file.exists();
    }

    public FileHandle child(String name) {
        return new FileHandle(new File(file, name));
    }

    /** child */
    public FileHandle a(String name) {
        return child(name);
    }

    public FileHandle sibling(String name) {
        File parent = file.getParentFile();
        return new FileHandle(new File(parent == null ? new File("") : parent, name));
    }

    /** read: a stream over the file's bytes. */
    public InputStream j() {
        try {
            return new BufferedInputStream(new FileInputStream(file));
        } catch (IOException e) {
            // Throws a plain RuntimeException, where libGDX's read throws GdxRuntimeException.
            throw new RuntimeException("Error reading file: " + file, e);
        }
    }

    @Override
    public String toString() {
        return file.getPath();
    }
}
