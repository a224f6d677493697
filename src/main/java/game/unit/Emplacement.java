/*
 * Stationary unit whose single sprite shows its side through colour: a negative level is faded,
 * level 0 is reddish, and higher levels are bluish. While the level is non-negative, update pulses
 * the two muted colour channels. rcv__change_state sets the level and base colour together and
 * restarts the pulse. setHighlighted and the zoom tracking in setMoveSpeed and onEnter act only on
 * changes. Its name is one of those BuildingBase.isBlockedBy checks.
 */
package game.unit;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import app.control.Character;
import app.control.GameAssets;
import app.control.GameEffect;
import app.widget.SpriteImage;

import java.util.List;

public class Emplacement extends Character implements Upgradable {
    private SpriteImage sprite;
    private float phase;
    private boolean wasZoomedOut;
    private boolean highlighted;

    private void onZoomedOutChanged() {
    }

    public Emplacement(final String display, final int side) {
        super(display);
        this.highlighted = false;
        this.phase = 0.0f;
        this.setLevel(side);
        this.setName("Emplacement");
        // The sprite must exist before rcv__change_state runs below, since that call colours it.
        this.sprite = createSprite("emplacement-84-solid");
        this.auraEffects.b(this.sprite);
        this.rcv__change_state(side);
        this.onLevelChanged(0);
        this.setDelay(0.0f);
        this.setPriority(0.0f);
        this.setEnabled(false);
    }

    private static SpriteImage createSprite(final String name) {
        final TextureAtlas.AtlasRegion frame = GameAssets.atlas.findRegion(name);
        final SpriteImage sprite = new SpriteImage(frame);
        final float width = sprite.Q();
        final float height = sprite.G();
        // The sizes come from halving the region's Q and G values, and the offsets from halving
        // again. A Q of 84 would give 42 and 21.
        final float halfWidth = width / 2.0f;
        final float halfHeight = height / 2.0f;
        final float offsetX = halfWidth / 2.0f;
        final float offsetY = halfHeight / 2.0f;
        sprite.d(halfWidth, halfHeight);
        sprite.c(-offsetX, -offsetY);
        sprite.b(offsetX, offsetY);
        return sprite;
    }

    @Override
    public List<GameEffect> update(final float delta) {
        final List<GameEffect> effects = super.update(delta);
        // Negative levels skip the pulse and never advance the phase, so their faded colour stays
        // fixed.
        if (this.getLevel() >= 0) {
            final double phase = this.phase;
            // Pulse the tint with a period of 0.5 seconds
            final float glow = (float) Math.cos(phase * (2 * Math.PI) / 0.5) * 0.15f + 0.15f;
            if (this.getLevel() == 0) {
                this.sprite.a(1.0f, glow, glow, 1.0f);
            }
            else {
                this.sprite.a(glow, glow, 1.0f, 1.0f);
            }
            this.phase += delta;
        }
        return effects;
    }

    @Override
    public void setHighlighted(final boolean highlighted) {
        if (this.highlighted != highlighted) {
            this.highlighted = highlighted;
            this.sprite.e((float)(this.highlighted ? 2 : 1));
        }
    }

    @Override
    protected void setMoveSpeed(final float moveSpeed) {
        super.setMoveSpeed(moveSpeed);
        // The flag flips only when the slot's zoomed-out state differs, so onZoomedOutChanged runs
        // once per transition.
        if (this.wasZoomedOut != this.getSlot().isZoomedOut()) {
            this.wasZoomedOut = !this.wasZoomedOut;
            this.onZoomedOutChanged();
        }
    }

    @Override
    public float getSpeed() {
        // Always -1, whatever the move speed.
        return -1.0f;
    }

    public void rcv__change_state(final int side) {
        this.setLevel(side);
        if (side < 0) {
            this.sprite.a(1.0f, 1.0f, 1.0f, 0.4f);
        }
        else if (side == 0) {
            this.sprite.a(1.0f, 0.3f, 0.3f, 1.0f);
        }
        else {
            this.sprite.a(0.3f, 0.3f, 1.0f, 1.0f);
        }
        this.phase = 0.0f;
    }

    @Override
    protected void onEnter() {
        super.onEnter();
        // Syncs the flag to the slot on entry so later setMoveSpeed calls compare against the
        // current state, and runs the hook once unconditionally.
        this.wasZoomedOut = this.getSlot().isZoomedOut();
        this.onZoomedOutChanged();
    }
}
