/*
 * Draws a red line from an NPC owner toward an aim target, starting `offset` units away from the
 * owner. Nothing is drawn unless the owner is an NPC and a target has been set. Each draw measures
 * the line's length and rotation from the owner's current position, so the line follows the owner
 * as it moves.
 */
package app.effects;

import app.bitmap.Angle;
import app.bitmap.Position;
import app.control.Character;
import app.control.GameAssets;
import b.a.a.q.a.b_2;
import b.a.a.q.a.i;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.a_2;

/** Aim line for NPC - shows the line of target and aim, uses offset.
 */
public class AimLine extends b_2 {

    // fields
    private final Character owner;
    private float offset = 0.0f;
    private float lineWidth;
    private Position aimTarget = null;
    private final TextureRegion lineImage;

    // constructor
    public AimLine(Character owner) {
        a(i.disabled);
        lineImage = GameAssets.atlas.b("aim-line-red");
        this.owner = owner;
        this.lineWidth = 1.0f;
    }


    public void setAimTarget(Position target) {
        aimTarget = target;
    }

    @Override
    public void a(a_2 batch, float parentAlpha) {
        // Until `setAimTarget` receives a non-null target nothing is drawn, and passing null hides
        // the line again.
        if (owner.isNpc() && aimTarget != null) {
            Color tmp = k();
            batch.a(tmp.r, tmp.g, tmp.b, tmp.a * parentAlpha);
            // draw image
            float x = R();
            float y = S();
            Position ownerPos = owner.getPosition();
            float imageWidth = ownerPos.distanceTo(aimTarget) - offset;
            // `Angle.ZERO` is the fallback handed to `bearingBetweenOr` in case no bearing can be
            // found between the two points.
            float rotation = Angle.bearingBetweenOr(ownerPos, aimTarget, Angle.ZERO).degrees;
            float imageHeight = lineWidth;
            // rotate around the owner, the line starts after the offset
            batch.a(lineImage, x + offset, y - imageHeight / 2, -offset, imageHeight / 2, imageWidth, imageHeight, 1.0f, 1.0f, rotation);
        }
    }

    public void setOffset(float offset) {
        this.offset = offset;
    }

    public void setLineWidth(float width) {
        // Zero or negative widths throw, and the previous width is kept.
        if (width <= 0) {
            throw new IllegalArgumentException();
        }
        this.lineWidth =  width;
    }

}
