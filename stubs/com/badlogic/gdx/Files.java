// Stand-in for libGDX: com.badlogic.gdx.Files (b(path) = internal). Internal files are read from
// a folder, by default src/main/assets under the working directory; setInternalRoot moves it.
package com.badlogic.gdx;

import com.badlogic.gdx.files.FileHandle;
import java.io.File;

public class Files {
    private static File internalRoot = new File("src/main/assets");

    public static void setInternalRoot(File root) {
        internalRoot = root;
    }

    /** internal(path) */
    public FileHandle b(String path) {
        return new FileHandle(new File(internalRoot, path));
    }
}
