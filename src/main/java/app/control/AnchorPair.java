package app.control;

import com.badlogic.gdx.math.j;

/**
 * The tint a unit or scene hands the map renderer: the dark colour, the alarm colour and the
 * alarm range. The colours are changed in place.
 */
public class AnchorPair {
    public final j from;
    public final j to;
    public float spacing;

    public AnchorPair(j from, j to, float spacing) {
        this.from = from;
        this.to = to;
        this.spacing = spacing;
    }
}
