package app.control;

import app.duel.Platform;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import engine.runtime.core.resource.ResourceSource;

import java.io.File;

/**
 * What the whole game shares, filled once by the start before any scene is built: the atlas every
 * region is looked up in, the skin with its fonts and styles, the folder the resources are
 * downloaded to, the platform (dialogs, toasts, clipboard, settings), the bundled resources (maps
 * and help pages) and the external files root.
 */
public final class GameAssets {
    public static TextureAtlas atlas;
    public static Skin skin;
    public static File dataDir;
    public static Platform game;
    public static ResourceSource internalGuides;
    public static FileHandle externalGuides;

    private GameAssets() {
    }
}
