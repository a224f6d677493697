/*
 * Loads a map image into a compressed block grid and a wall grid. The last loaded map is cached in
 * static fields, so repeated load calls with the same name return the same object. The
 * segment-visibility layout is built from the vertically flipped wall grid, only on the first
 * request.
 */
package app.transform;

import app.bitmap.BitMatrix;
import app.bitmap.BitmapCompressor;
import app.bitmap.BitmapViews;
import app.bitmap.Blocker;
import app.bitmap.Grid;
import app.bitmap.SegmentVisibility;
import map.terrain.MapLoader;
import map.terrain.TileMap;
import app.control.GameAssets;

import java.io.IOException;
import java.io.InputStream;

public class ImageData {
    private static String lastName;
    private static ImageData instance;

    private final Grid first;
    private final Grid second;
    
    private Blocker layout = null;
   
    private ImageData(final InputStream in) {
        final TileMap tileMap = MapLoader.load(in);
        first = BitmapCompressor.compress(tileMap.asGrid());
        second = new BitMatrix(tileMap.asWallGrid());
    }

    public static ImageData load(final String name) {
        // A different name replaces the cache. lastName and instance change only after
        // construction succeeds, so a failed load leaves the previous map cached.
        if(name.equals(lastName)) return instance;
        final InputStream in = GameAssets.internalGuides.getFile(name + ".bmp").openStream();
        try {
            instance = new ImageData(in);
        }finally {
            try {
                in.close();
            }catch(IOException ignore) {
            }
        }
        lastName = name;
        return instance;
    }

    public Grid getBlockGrid() {
        return first;
    }

    public Grid getWallGrid() {
        return second;
    }
    
    public Blocker getLayout() {
        if (layout == null) {
            layout = new SegmentVisibility(BitmapViews.flipVertical(second));
        }
        return layout;
    }

}
