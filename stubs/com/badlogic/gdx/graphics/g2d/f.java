// Stand-in for libGDX: com.badlogic.gdx.graphics.g2d.f, the obfuscated Sprite, holding the members
// in both namings; the real name Sprite extends it. Setters: b = position, d(w, h) = size,
// a(x, y) = origin, c(sx, sy) = scale, d(deg) = rotation, c(r, g, b, a) / a(Color) = colour,
// a(batch, alpha) = draw. Getters: s/l = width/height, m/n = origin, t/u = x/y, p/q = scale,
// o = rotation.
package com.badlogic.gdx.graphics.g2d;

import com.badlogic.gdx.graphics.Color;

public class f extends TextureRegion {
    private float x, y, width, height, originX, originY, rotation, scaleX = 1, scaleY = 1;
    private final Color color = new Color(1, 1, 1, 1);

    public f() {
    }

    public f(i region) {
        setRegion(region);
        setSize(region.getRegionWidth(), region.getRegionHeight());
        setOrigin(width / 2, height / 2);
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void setSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public void setOrigin(float originX, float originY) {
        this.originX = originX;
        this.originY = originY;
    }

    public void setScale(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    public void setRotation(float degrees) {
        rotation = degrees;
    }

    public void setColor(Color tint) {
        color.b(tint);
    }

    public void setColor(float r, float g, float b, float a) {
        color.b(r, g, b, a);
    }

    /** Paints the region with this sprite's colour, its alpha times alphaModulation. */
    public void draw(Batch batch, float alphaModulation) {
        if (texture == null)
            return;
        Color saved = new Color(batch.k());
        batch.a(color.r, color.g, color.b, color.a * alphaModulation);
        batch.a(this, x, y, originX, originY, width, height, scaleX, scaleY, rotation);
        batch.a(saved);
    }

    public void draw(Batch batch) {
        draw(batch, 1);
    }

    /** setPosition */
    public void b(float x, float y) {
        setPosition(x, y);
    }

    /** setSize */
    public void d(float width, float height) {
        setSize(width, height);
    }

    /** setOrigin */
    public void a(float originX, float originY) {
        setOrigin(originX, originY);
    }

    /** setScale */
    public void c(float scaleX, float scaleY) {
        setScale(scaleX, scaleY);
    }

    /** setRotation */
    public void d(float degrees) {
        setRotation(degrees);
    }

    /** setColor(r, g, b, a) */
    public void c(float r, float g, float b, float a) {
        setColor(r, g, b, a);
    }

    /** setColor(Color) */
    public void a(Color tint) {
        setColor(tint);
    }

    /** draw(batch, alpha) */
    public void a(Batch batch, float alphaModulation) {
        draw(batch, alphaModulation);
    }

    /** getWidth */
    public float s() {
        return width;
    }

    /** getHeight */
    public float l() {
        return height;
    }

    /** getOriginX */
    public float m() {
        return originX;
    }

    /** getOriginY */
    public float n() {
        return originY;
    }

    /** getRotation */
    public float o() {
        return rotation;
    }

    /** getScaleX */
    public float p() {
        return scaleX;
    }

    /** getScaleY */
    public float q() {
        return scaleY;
    }

    /** getX */
    public float t() {
        return x;
    }

    /** getY */
    public float u() {
        return y;
    }
}
