// Stand-in for libGDX: com.badlogic.gdx.graphics.g2d.h, the obfuscated TextureAtlas, holding the
// members in both namings (b = findRegion, a = createPatch, c = findRegions); the real name
// TextureAtlas extends it. It reads libGDX's text .atlas format: a page's image file name, its
// settings, then region blocks with xy/size/split/pad/index lines (other lines skipped). A missing
// file gives an empty atlas.
package com.badlogic.gdx.graphics.g2d;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.Array;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class h implements com.badlogic.gdx.utils.h {
    /** AtlasRegion under its first obfuscated name. */
    public static class b extends TextureAtlas.AtlasRegion {
        public b(Texture texture, int x, int y, int width, int height) {
            super(texture, x, y, width, height);
        }
    }

    /** AtlasRegion under its second obfuscated name: the type the atlas makes, so that a region
     * found is each of AtlasRegion, h.b and h.b_2. */
    public static class b_2 extends b {
        public b_2(Texture texture, int x, int y, int width, int height) {
            super(texture, x, y, width, height);
        }
    }

    private final List<b_2> regions = new ArrayList<>();

    public h() {
    }

    public h(FileHandle packFile) {
        // A null or missing pack file leaves this stub's atlas empty, unlike libGDX, which throws
        // when it cannot read the pack file.
        if (packFile == null || !packFile.exists())
            return;
        try (BufferedReader in = new BufferedReader(new InputStreamReader(packFile.j(), StandardCharsets.UTF_8))) {
            read(in, packFile);
        } catch (IOException e) {
            throw new RuntimeException("Error reading pack file: " + packFile, e);
        }
    }

    private void read(BufferedReader in, FileHandle packFile) throws IOException {
        Texture page = null;
        boolean newPage = true;
        String regionName = null;
        int[] xy = null, size = null, split = null, pad = null;
        int index = -1;
        String line;
        while (true) {
            line = in.readLine();
            String trimmed = line == null ? "" : line.trim();
            boolean field = trimmed.contains(":");
            if (regionName != null && (line == null || trimmed.isEmpty() || !field)) {
                addRegion(page, regionName, xy, size, split, pad, index);
                regionName = null;
            }
            if (line == null)
                break;
            if (trimmed.isEmpty()) {
                newPage = true;
                continue;
            }
            if (field) {
                if (regionName == null)
                    continue; // a page setting (size, format, filter, repeat)
                String key = trimmed.substring(0, trimmed.indexOf(':')).trim();
                String value = trimmed.substring(trimmed.indexOf(':') + 1).trim();
                switch (key) {
                    case "xy": xy = ints(value); break;
                    case "size": size = ints(value); break;
                    case "bounds": {
                        int[] bounds = ints(value);
                        xy = new int[] {bounds[0], bounds[1]};
                        size = new int[] {bounds[2], bounds[3]};
                        break;
                    }
                    case "split": split = ints(value); break;
                    case "pad": pad = ints(value); break;
                    case "index": index = ints(value)[0]; break;
                    // Lines such as orig, offset and rotate are ignored here, unlike libGDX, which
                    // keeps a region's original size and offsets and handles rotated regions.
                    default: break;
                }
            } else if (newPage) {
                page = new Texture(packFile.sibling(trimmed));
                newPage = false;
            } else {
                regionName = trimmed;
                xy = size = split = pad = null;
                index = -1;
            }
        }
    }

    private void addRegion(Texture page, String name, int[] xy, int[] size, int[] split, int[] pad, int index) {
        if (page == null || xy == null || size == null)
            return;
        b_2 region = new b_2(page, xy[0], xy[1], size[0], size[1]);
        region.name = name;
        region.index = index;
        region.splits = split;
        region.pads = pad;
        region.r = pad;
        regions.add(region);
    }

    private static int[] ints(String value) {
        String[] parts = value.split(",");
        int[] out = new int[parts.length];
        for (int k = 0; k < parts.length; k++)
            out[k] = Integer.parseInt(parts[k].trim());
        return out;
    }

    public b_2 findRegion(String name) {
        for (b_2 region : regions)
            if (region.name.equals(name))
                return region;
        return null;
    }

    public Array<TextureAtlas.AtlasRegion> findRegions(String name) {
        List<TextureAtlas.AtlasRegion> found = new ArrayList<>();
        for (b_2 region : regions)
            if (region.name.equals(name))
                found.add(region);
        found.sort((x, y) -> Integer.compare(x.index, y.index));
        Array<TextureAtlas.AtlasRegion> matched = new Array<>();
        // The matching regions themselves are returned here, unlike libGDX, which returns new
        // copies of them.
        for (TextureAtlas.AtlasRegion region : found)
            matched.add(region);
        return matched;
    }

    /** A NinePatch from the region's split values; null when there is no such region. */
    public d createPatch(String name) {
        b_2 region = findRegion(name);
        if (region == null)
            return null;
        int[] s = region.splits;
        if (s == null)
            throw new IllegalArgumentException("Region does not have ninepatch splits: " + name);
        // The region's pad values are not passed to the patch here, unlike libGDX, which sets them
        // as the patch's padding.
        return new d(region, s[0], s[1], s[2], s[3]);
    }

    /** findRegion */
    public b_2 b(String name) {
        return findRegion(name);
    }

    /** createPatch */
    public d a(String name) {
        return createPatch(name);
    }

    /** findRegions */
    public Array<TextureAtlas.AtlasRegion> c(String name) {
        return findRegions(name);
    }

    /** dispose */
    @Override
    public void a() {
    }
}
