/*
 * Timed unit with two phases. First comes a tracking phase whose length is derived from a Spring
 * over the distance to the target. Then comes a fixed 4-second phase whose remaining time drives
 * the EmitterStrip's progress. The first update does the one-time setup, and each update counts
 * down and forwards queued hit effects. updateFlashState runs on entry and on selection changes,
 * and passes the strip whether the unit is targeted or its slot leader is numbered.
 */
package game.unit;

import app.bitmap.Position;
import app.motion.Spring;
import app.control.Character;
import app.control.GameEffect;
import app.effects.EmitterStrip;

import java.util.ArrayList;
import java.util.List;

public class Flashbang extends Character implements Upgradable {
    private EmitterStrip flashEffect;
    private final List<GameEffect> pendingHits;
    private Position target;
    private boolean tracking;
    private float trackTime;
    private int pendingShots;
    private boolean highlighted;

    private void updateFlashState() {
        this.flashEffect.c(this.isTargeted() || this.getSlot().getLeader().isNumbered);
    }

    public Flashbang(final String specId, final int level, final int manaCost, final Position position, final boolean enabled, final float timer) {
        super(specId);
        this.pendingHits = new ArrayList<GameEffect>();
        this.highlighted = false;
        this.setLevel(level);
        this.setName("Flashbang");
        // A non-negative value marks the one-time setup still to be done in the first update, and
        // a negative value skips it.
        this.pendingShots = manaCost;
        this.target = position;
        this.tracking = enabled;
        this.trackTime = timer;
        this.flashEffect = new EmitterStrip(4.0f);
        this.auraEffects.b(this.flashEffect);
        // While tracking, the progress is -1. Otherwise it starts at the given timer.
        this.flashEffect.setProgress(enabled ? -1.0f : timer);
        this.onLevelChanged(0);
        this.setDelay(18.0f);
        this.setEnabled(false);
    }

    @Override
    public List<GameEffect> update(final float delta) {
        final List<GameEffect> effects = super.update(delta);
        if (this.pendingShots >= 0) {
            if (this.tracking) {
                final float distance = this.getPosition().distanceTo(this.target);
                final Spring spring = new Spring(distance, 200.0f);
                // The remaining tracking time is the gap between the spring duration and the
                // timer, so a duration of 1.0 and a timer of 0.3 give 0.7.
                this.trackTime = Math.abs(spring.getDuration() - this.trackTime);
            }
            // Set to -1 so the setup runs only once.
            this.pendingShots = -1;
        }
        this.trackTime = Math.max(0.0f, this.trackTime - delta);
        if (this.tracking && this.trackTime <= 0.0f) {
            this.tracking = false;
            // Tracking ends when the time reaches zero. The same field then counts down a fresh 4
            // seconds, which the strip shows from the next block on.
            this.trackTime = 4.0f;
        }
        if (!this.tracking) {
            this.flashEffect.setProgress(this.trackTime);
        }
        for (final GameEffect burstLight : this.pendingHits) {
            if (this.highlighted && burstLight instanceof Upgradable) {
                ((Upgradable) burstLight).setHighlighted(true);
            }
            effects.add(burstLight);
        }
        this.pendingHits.clear();
        return effects;
    }

    @Override
    public void setHighlighted(final boolean highlighted) {
        if (this.highlighted != highlighted) {
            this.highlighted = highlighted;
            final float emphasis = this.highlighted ? 2 : 1;
            this.flashEffect.e(emphasis);
        }
    }

    @Override
    protected void onSelectedChanged(final boolean selected) {
        super.onSelectedChanged(selected);
        this.updateFlashState();
    }

    @Override
    public boolean isGroup() {
        return true;
    }

    @Override
    protected void onEnter() {
        super.onEnter();
        this.updateFlashState();
    }
}
