/*
 * Animates a bolt of fixed length that travels from start toward end at speed, showing a moving
 * window of the texture on a CurvedStroke turned to the start-to-end bearing. advance adds time *
 * speed to progress, the head's distance from start, and updateSprite picks which texture columns
 * are shown and where as the bolt enters, runs, passes the target and is swallowed by it.
 */
package app.effects;

import app.bitmap.Angle;
import app.bitmap.Position;
import app.control.GameAssets;
import app.widget.CurvedStroke;

public class TeslaBolt {

    private final com.badlogic.gdx.graphics.g2d.i texture = GameAssets.atlas.findRegion("tesla-storm");
    private final CurvedStroke sprite = new CurvedStroke(texture) {
        @Override
        public float alphaAt(float distance) {
            // Alpha is 0.4 at distance 0 and about 0.78 at 50, rising toward 1.
            float x = distance / 50f;
            return 1 - 0.6f * (float) Math.exp(-x);
        }
        @Override
        public float thicknessAt(float distance) {
            float x = distance / 50f;
            // Thickness is 28 at distance 0 and about 12.8 at 50, easing toward 4.
            return 4 + 24 * (float) Math.exp(-x);
        }
    };

    private final float speed;

    private final float length;
    private final Position start;
    private final float travelDistance;

    private float progress;

    public TeslaBolt(float speed, float length, Position start, Position end) {
        this.speed = speed;
        this.length = length;
        // Coincident points have no bearing, so Angle.ZERO is used.
        Angle bearing = start.equals(end) ? Angle.ZERO : Angle.bearingBetween(start, end);
        sprite.setRotation(bearing.degrees);
        this.start = start;
        travelDistance = start.distanceTo(end);
        progress = 0;
        updateSprite();
    }

    private void updateSprite() {
        int regionHeight = texture.a();
        int regionWidth = texture.b();
        float startPos;
        float onScreenLength;
        com.badlogic.gdx.graphics.g2d.i region;
        if (progress < length) {
            startPos = 0;
            if (progress <= travelDistance) {
                // before we reach the target
                int pixels = Math.round(progress * regionWidth / length);
                onScreenLength = length * pixels / regionWidth;
                region = new com.badlogic.gdx.graphics.g2d.i(texture, regionWidth - pixels, 0, pixels, regionHeight);
            } else {
                // after head passed the target, before tail catches up
                int pixels = Math.round(regionWidth * travelDistance / length);
                // Only travelDistance of the bolt fits; with 200 columns, length 100,
                // travelDistance 40 and progress 70 the window is 80 columns starting at column
                // 60.
                int firstColumn = regionWidth - Math.round(regionWidth * progress / length);
                onScreenLength = travelDistance;
                region = new com.badlogic.gdx.graphics.g2d.i(texture, firstColumn, 0, pixels, regionHeight);
            }
        } else {
            if (progress <= travelDistance) {
                // whole bolt between origin and target
                startPos = progress - length;
                region = texture;
                onScreenLength = length;
            } else if (progress < travelDistance + length) {
                // tail is catching up, fade to zero
                startPos = progress - length;
                // E.g. travelDistance 300, length 100, progress 350: 100 columns from column 0 are
                // shown over 50 units, starting 250 along.
                int pixels = Math.round((travelDistance + length - progress) * regionWidth / length);
                onScreenLength = length * pixels / regionWidth;
                region = new com.badlogic.gdx.graphics.g2d.i(texture, 0, 0, pixels, regionHeight);
            } else {
                // out of bounds
                return;
            }
        }
        sprite.setRegion(region);
        sprite.setStartPos(startPos);
        sprite.setLength(onScreenLength);
    }

    public void draw(com.badlogic.gdx.graphics.g2d.a_2 spriteBatch, float alpha, float x, float y) {
        sprite.setPosition(start.floatX + x, start.floatY + y);
        sprite.draw(spriteBatch, alpha);
    }

    /**
     * Returns true once the tail reaches the target, the point from which updateSprite stops
     * changing the sprite; e.g. length 100 and travelDistance 300 finish when progress reaches
     * 400.
     */
    public boolean advance(float time) {
        progress += time * speed;
        updateSprite();
        return progress - length >= travelDistance;
    }

}
