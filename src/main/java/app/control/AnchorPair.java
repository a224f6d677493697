package app.control;

import com.badlogic.gdx.math.j;

/**
 * The tint a unit or scene hands the map renderer: the dark colour, the alarm colour and the
 * alarm range. The colours are changed in place.
 */
public class AnchorPair {
    public final j darkColor;
    public final j alarmColor;
    public float alarmRange;

    public AnchorPair(j darkColor, j alarmColor, float alarmRange) {
        this.darkColor = darkColor;
        this.alarmColor = alarmColor;
        this.alarmRange = alarmRange;
    }
}
