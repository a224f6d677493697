/*
 * Covers a fixed width × height area with tiles cut from one texture region, shifted so the
 * pattern starts part-way into the region. rebuild lays out a columns × rows grid of SpriteImage
 * children, cutting only the first and last row and column, and setOffset runs it again. Drawing
 * rescales the grid when Q() or G() differs from the built size and pushes changes of k() onto
 * every tile.
 */
package app.widget;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Group that covers a fixed area with copies of a texture region, cutting the edge tiles to fit
 * and shifting the pattern by an offset.
 */
public class TileGrid extends b.a.a.q.a.e {
    private final TextureRegion region;
    private final int width;
    private final int height;
    private int columns;
    private int rows;
    private int offsetX;
    private int offsetY;
    private SpriteImage[][] tiles;
    private Color lastColor;
    private float lastWidth;
    private float lastHeight;

    public TileGrid(TextureRegion region, int width, int height) {
        this(region, width, height, 0, 0);
    }

    public TileGrid(TextureRegion region, int width, int height, int offsetX, int offsetY) {
        d(false);
        this.region = new TextureRegion(region);
        this.width = width;
        this.height = height;
        // Offsets are reduced into [0, region.b()), also for negative input: with 32, an offset of
        // -5 gives (-5 + 32) % 32 = 27 and 70 gives 6.
        this.offsetX = width <= 0 ? 0 : (offsetX % region.b() + region.b()) % region.b();
        this.offsetY = height <= 0 ? 0 : (offsetY % region.a() + region.a()) % region.a();
        f(width);
        c(height);
        tiles = new SpriteImage[0][0];
        rebuild();
    }

    private void rebuild() {
        lastWidth = width;
        // Recording the built size means the next draw rescales only if Q() or G() differs from
        // width and height.
        lastHeight = height;
        lastColor = new Color(k());
        final int spriteWidth = region.b();
        final int spriteHeight = region.a();
        // A nonzero offset makes the first column start xswidth into the region, so that column is
        // offsetX wide.
        final int xswidth = offsetX == 0 ? 0 : spriteWidth - offsetX;
        final int yswidth = offsetY == 0 ? 0 : spriteHeight - offsetY;
        // full-size tiles of the previous layout are reused
        final Queue<SpriteImage> cache = new LinkedList<>();
        for (int column = 0; column < tiles.length; column++)
            for (int row = 0; row < tiles[column].length; row++) {
                final SpriteImage image = tiles[column][row];
                c(image);
                final TextureRegion imageRegion = image.getRegion();
                if (imageRegion.b() == spriteWidth && imageRegion.a() == spriteHeight)
                    cache.add(image);
            }
        if (spriteWidth > 0 && spriteHeight > 0 && width > 0 && height > 0) {
            // Ceiling division over the size plus the cut-off part. Example: spriteWidth 32,
            // offsetX 27 and width 100 give xswidth 5 and columns = 136 / 32 = 4, with widths 27,
            // 32, 32 and 9 that sum to 100.
            columns = (width + spriteWidth + xswidth - 1) / spriteWidth;
            rows = (height + spriteHeight + yswidth - 1) / spriteHeight;
        }
        else
            columns = rows = 0;
        tiles = new SpriteImage[columns][rows];
        final int xcount = columns;
        final int ycount = rows;
        for (int xs = 0, column = 0; column < xcount; column++) {
            final int xstart = column == 0 ? xswidth : 0;
            // The last column is clipped to what remains of width.
            final int xwidth = Math.min(spriteWidth - xstart, width - xs);
            for (int ys = 0, row = 0; row < ycount; row++) {
                final int ystart = row == 0 ? yswidth : 0;
                final int ywidth = Math.min(spriteHeight - ystart, height - ys);
                SpriteImage image;
                if (xwidth == spriteWidth && ywidth == spriteHeight) {
                    // Full-size cells take a cached tile first, while partial cells always get a
                    // new sub-region.
                    image = cache.poll();
                    if (image == null)
                        image = new SpriteImage(region);
                }
                else {
                    // The vertical cut is counted from the other end than the horizontal one: the
                    // first row starts at region y 0, and a clipped last row starts at
                    // spriteHeight - ywidth.
                    image = new SpriteImage(
                        new TextureRegion(region,
                            xstart, spriteHeight - ywidth - ystart, xwidth, ywidth));
                }
                image.a(b.a.a.q.a.i.disabled);
                image.c(xs, ys);
                image.a(lastColor);
                b(image);
                tiles[column][row] = image;
                ys += ywidth;
            }
            xs += xwidth;
        }
    }

    public void setOffset(int offsetX, int offsetY) {
        final int xoffset = width <= 0 ? 0 : (offsetX % region.b() + region.b()) % region.b();
        final int yoffset = height <= 0 ? 0 : (offsetY % region.a() + region.a()) % region.a();
        if (xoffset == this.offsetX && yoffset == this.offsetY)
            return;
        this.offsetX = xoffset;
        this.offsetY = yoffset;
        rebuild();
    }

    @Override
    public void a(Batch batch, float parentAlpha) {
        // stretch the tiles when the actor was resized; positions are kept on whole pixels
        if (Q() != lastWidth || G() != lastHeight) {
            lastWidth = Q();
            lastHeight = G();
            // Scale is taken against the built size. Each column's width comes from its first
            // tile, and positions are truncated to whole units while sizes stay fractional.
            final float xscaled = lastWidth / width;
            final float yscaled = lastHeight / height;
            int xs = 0;
            for (int column = 0; column < columns; column++) {
                final float subwidth = tiles[column][0].getRegion().b() * xscaled;
                int ys = 0;
                for (int row = 0; row < rows; row++) {
                    final SpriteImage tile = tiles[column][row];
                    final float subheight = tile.getRegion().a() * yscaled;
                    final float y = ys;
                    tile.c(xs, y);
                    tile.d(subwidth, subheight);
                    ys = (int) (y + subheight);
                }
                xs = (int) (xs + subwidth);
            }
        }
        // lastColor is a copy, so a color changed in place still compares as different on the next
        // draw.
        if (!k().equals(lastColor)) {
            lastColor = new Color(k());
            for (int column = 0; column < columns; column++)
                for (int row = 0; row < rows; row++)
                    tiles[column][row].a(lastColor);
        }
        super.a(batch, parentAlpha);
    }
}
