/*
 * Level -1 unit that shows a TwinkleStar built from the given size. setHighlighted passes 2 or 1
 * to the star only on a change, and rcv__left_time forwards the remaining percentage as the star's
 * brightness.
 */
package game.unit;

import app.control.Character;
import app.effects.TwinkleStar;

public class Trove extends Character implements Upgradable {
    private TwinkleStar star;
    private boolean highlighted;

    public Trove(final String displayName, final float size) {
        super(displayName);
        this.highlighted = false;
        this.setName("Trove");
        this.setLevel(-1);
        this.star = new TwinkleStar(size);
        this.auraEffects.b(this.star);
    }

    @Override
    public void setHighlighted(final boolean highlighted) {
        if (this.highlighted != highlighted) {
            this.highlighted = highlighted;
            this.star.e(this.highlighted ? 2.0f : 1.0f);
        }
    }

    public void rcv__left_time(final float percent) {
        this.star.setBrightness(percent);
    }
}
