// Stand-in for libGDX: com.badlogic.gdx.graphics.g2d.i, the obfuscated TextureRegion. It holds
// the members in both namings (the obfuscated ones call the real ones); the real name
// TextureRegion extends it. a/b = region height/width, c/d = region x/y, e = texture,
// f/g = u/u2, h/i = v/v2, a(int) = setRegionWidth.
package com.badlogic.gdx.graphics.g2d;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.l;

public class i {
    Texture texture;
    float u, v, u2, v2;
    int regionWidth, regionHeight;

    public i() {
    }

    public i(l texture) {
        this(texture, 0, 0, texture.u(), texture.v());
    }

    public i(l texture, int x, int y, int width, int height) {
        this.texture = (Texture) texture;
        setRegion(x, y, width, height);
    }

    public i(l texture, float u, float v, float u2, float v2) {
        this.texture = (Texture) texture;
        setRegion(u, v, u2, v2);
    }

    public i(i region) {
        setRegion(region);
    }

    public i(i region, int x, int y, int width, int height) {
        texture = region.texture;
        setRegion(region.c() + x, region.d() + y, width, height);
    }

    public void setRegion(int x, int y, int width, int height) {
        float invWidth = 1f / texture.u();
        float invHeight = 1f / texture.v();
        setRegion(x * invWidth, y * invHeight, (x + width) * invWidth, (y + height) * invHeight);
        regionWidth = Math.abs(width);
        regionHeight = Math.abs(height);
    }

    /**
     * A region exactly one texel wide and one texel high keeps its u, v, u2 and v2 unchanged in
     * this stub, unlike libGDX, which moves them a quarter texel inward.
     */
    public void setRegion(float u, float v, float u2, float v2) {
        this.u = u;
        this.v = v;
        this.u2 = u2;
        this.v2 = v2;
        if (texture != null) {
            regionWidth = Math.round(Math.abs(u2 - u) * texture.u());
            regionHeight = Math.round(Math.abs(v2 - v) * texture.v());
        }
    }

    public void setRegion(i region) {
        texture = region.texture;
        setRegion(region.u, region.v, region.u2, region.v2);
    }

    public Texture getTexture() {
        return texture;
    }

    public float getU() {
        return u;
    }

    public float getV() {
        return v;
    }

    public float getU2() {
        return u2;
    }

    public float getV2() {
        return v2;
    }

    public int getRegionWidth() {
        return regionWidth;
    }

    public int getRegionHeight() {
        return regionHeight;
    }

    public void flip(boolean x, boolean y) {
        if (x) {
            float t = u;
            u = u2;
            u2 = t;
        }
        if (y) {
            float t = v;
            v = v2;
            v2 = t;
        }
    }

    /** getRegionHeight */
    public int a() {
        return getRegionHeight();
    }

    /** getRegionWidth */
    public int b() {
        return getRegionWidth();
    }

    /** getRegionX */
    public int c() {
        return Math.round(u * texture.u());
    }

    /** getRegionY */
    public int d() {
        return Math.round(v * texture.v());
    }

    /** getTexture */
    public Texture e() {
        return getTexture();
    }

    /** getU */
    public float f() {
        return getU();
    }

    /** getU2 */
    public float g() {
        return getU2();
    }

    /** getV */
    public float h() {
        return getV();
    }

    /** getV2 */
    public float i() {
        return getV2();
    }

    /** setRegionWidth */
    public void a(int width) {
        if (u > u2)
            u = u2 + width / (float) texture.u();
        else
            u2 = u + width / (float) texture.u();
        regionWidth = Math.abs(width);
    }
}
