/*
 * Draws two textured stroke paths, one for highway segments and one for path segments, each built
 * from its own atlas region. Callers feed them segment bounds through the two setters. Each draw
 * passes this object's own values to both paths' setColor, setPosition, setOrigin, setScale and
 * setRotation before drawing them.
 */
package app.track;

import app.bitmap.Bounds;
import app.control.GameAssets;
import app.widget.StrokePath;

public class RoadSprites extends b.a.a.q.a.b_2 {
    private final StrokePath highwaySegment;
    private final StrokePath pathSegment;

    public RoadSprites() {
        com.badlogic.gdx.graphics.g2d.h.b_2 highwayChunk = GameAssets.atlas.b("highway-segment-64");
        highwaySegment = new StrokePath(highwayChunk);
        com.badlogic.gdx.graphics.g2d.h.b_2 pathChunk = GameAssets.atlas.b("path-segment-64");
        pathSegment = new StrokePath(pathChunk);
    }

    @Override
    public void B() {
        // Both paths are cleared together.
        highwaySegment.clear();
        pathSegment.clear();
    }

    @Override
    public void a(com.badlogic.gdx.graphics.g2d.a_2 batch, float parentAlpha) {
        highwaySegment.setColor(k());
        highwaySegment.setPosition(
                R(),
                S()
        );
        highwaySegment.setOrigin(I(), J());
        highwaySegment.setScale(M(), N());
        highwaySegment.setRotation(L());
        // Highway is drawn first, so path segments land on top of the highway where they overlap
        // in the same batch.
        highwaySegment.draw(batch, parentAlpha);
        pathSegment.setColor(k());
        pathSegment.setPosition(
                R(),
                S()
        );
        pathSegment.setOrigin(I(), J());
        pathSegment.setScale(M(), N());
        pathSegment.setRotation(L());
        pathSegment.draw(batch, parentAlpha);
    }

    /**
     * Replaces only the path segments; highway segments keep whatever setSegments last gave them.
     */
    public void setPathSegments(Bounds[] segments) {
        this.pathSegment.setSegments(segments);
    }

    public void setSegments(Bounds[] highwaySegments, Bounds[] pathSegments) {
        this.highwaySegment.setSegments(highwaySegments);
        this.pathSegment.setSegments(pathSegments);
    }
}
