package game.unit;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;

import app.control.Character;
import app.control.GameAssets;
import app.bitmap.Angle;
import app.game.data.BuildingType;
import app.widget.SpriteImage;

public class PlaceholderEmplacement extends Character implements Upgradable {
    /**
     * Resolved from the type name; it selects sprite names, footprint size and rotation.
     */
    private final BuildingType emplacementType;
    private SpriteImage glowSprite;
    private SpriteImage baseSprite;

    public PlaceholderEmplacement(String name, int flags, String type, boolean isDestroyed) {
        super(name);

        // flags becomes the level and, for laser bases only, picks red (0) or blue sprites.
        setLevel(flags);
        setName("Placeholder");

        emplacementType = BuildingType.fromName(type);

        String baseName = baseName(emplacementType);

        glowSprite = createNamedSprite(baseName + "-glow3");
        glowSprite.setColor(1, 1, 1, 0.5f);
        passiveEffects.addActor(glowSprite);

        baseSprite = createNamedSprite(colorName(baseName, flags));
        baseSprite.setColor(1, 1, 1, 0.5f);
        passiveEffects.addActor(baseSprite);

        // Footprint comes from the building type's size.
        onLevelChanged(emplacementType.size);

        setDelay(0);
        setPriority(0);
        setEnabled(false);

        // A placeholder built as destroyed starts greyed.
        if (isDestroyed) {
            resetState();
        }
    }

    private boolean wasZoomedOut;

    private void updateVisibility() {
    }

    private void resetState() {
        getLevel();
        baseName(emplacementType);
        baseSprite.setColor(0.5f, 0.5f, 0.5f, 0.7f);
    }

    /**
     * Maps seven building types to atlas prefixes; any other type falls back to "emplacement".
     */
    private static String baseName(BuildingType buildingType) {
        return BuildingType.laserShield ==buildingType?"laserbase"
                :BuildingType.sentryPost ==buildingType?"sentrypost"
                :BuildingType.plant ==buildingType?"plant"
                :BuildingType.cannon ==buildingType?"cannonbase"
                :BuildingType.launcher ==buildingType?"silobase"
                :BuildingType.roadblock ==buildingType?"roadblock"
                :BuildingType.teslaCoil ==buildingType?"teslabase":"emplacement";
    }

    /**
     * Roadblock keeps its bare name and six prefixes get "-grey", so of baseName's outputs only
     * "laserbase" reaches the team branch, e.g. flags 0 gives "laserbase-red".
     */
    private static String colorName(String baseName, int flags) {
        if ("roadblock".equals(baseName)) {
            return baseName;
        } else if ("emplacement".equals(baseName)||"sentrypost".equals(baseName)||"plant".equals(baseName)||"cannonbase".equals(baseName)||"silobase".equals(baseName)||"teslabase".equals(baseName)) {
            return baseName + "-grey";
        } else {
            return baseName + (flags == 0 ? "-red" : "-blue");
        }
    }

    /**
     * Resizes by glowScale before centring; a 30x30 "roadblock" region becomes 17x17 and sits at
     * (-8.5, -8.5).
     */
    private static SpriteImage createNamedSprite(String name) {
        TextureAtlas.AtlasRegion region = GameAssets.atlas.findRegion(name);
        SpriteImage sprite = new SpriteImage(region);

        float w = sprite.getWidth();
        float h = sprite.getHeight();

        float scale = glowScale(name);
        if (scale != 1) {
            w *= scale;
            h *= scale;
        }

        float hw = w / 2;
        float hh = h / 2;

        sprite.setSize(w, h);

        sprite.setPosition(-hw, -hh);
        sprite.setOrigin(hw, hh);

        return sprite;
    }

    /**
     * Only roadblock sprites and the grey cannon base are resized; "roadblock-glow3" matches the
     * prefix test and gets 6/7.
     */
    private static float glowScale(String regionName) {
        if ("roadblock".equals(regionName)) {
            return 17.0f / 30.0f;
        }
        if (regionName.startsWith("roadblock-glow")) {
            return 6.0f / 7.0f;
        }
        if ("cannonbase-grey".equals(regionName)) {
            return 0.50f;
        }
        return 1.0f;
    }

    private boolean highlighted = false;

    @Override
    public void setHighlighted(boolean y) {
        // Scale 2 while highlighted, 1 otherwise, applied to both sprites.
        if (highlighted != y) {
            highlighted = y;
            float scale = highlighted ? 2 : 1;
            glowSprite.setScale(scale);
            baseSprite.setScale(scale);
        }
    }

    @Override
    protected void setMoveSpeed(float speed) {
        super.setMoveSpeed(speed);

        // Flips the stored zoom flag only when the slot's state differs from it.
        boolean enabled = getSlot().isZoomedOut();
        if (wasZoomedOut != enabled) {
            wasZoomedOut = !wasZoomedOut;
            updateVisibility();
        }
    }

    @Override
    protected void onSelectedChanged(boolean y) {
        super.onSelectedChanged(y);
        updateVisibility();
    }

    @Override
    public float getSpeed() {
        return 0;
    }

    public void rcv__be_killed() {
        resetState();
    }

    @Override
    protected void onEnter() {
        super.onEnter();

        // Cannons follow the unit's heading, tesla coils use a fixed 30 degrees, and other types
        // stay unrotated.
        if (BuildingType.cannon == emplacementType) {
            Angle mean = getHeading();
            glowSprite.setRotation(mean.degrees);
            baseSprite.setRotation(mean.degrees);
        } else if (BuildingType.teslaCoil == emplacementType) {
            Angle mean = new Angle(30);
            glowSprite.setRotation(mean.degrees);
            baseSprite.setRotation(mean.degrees);
        }

        // Seeds the flag so setMoveSpeed compares against the state at entry.
        wasZoomedOut = getSlot().isZoomedOut();
        updateVisibility();
    }
}
